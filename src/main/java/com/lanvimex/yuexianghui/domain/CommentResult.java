package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * Answer of publishing a comment (code only) and of the comment list (data).
 */
public class CommentResult extends BaseDomain {

	public List<Comments> data;
}
