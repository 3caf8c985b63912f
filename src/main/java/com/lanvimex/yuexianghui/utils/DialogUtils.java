/*
 * Shows a one-button notice dialog with the given message. Pressing the button clears the passed
 * EditText, or leaves input alone when null is passed.
 */
package com.lanvimex.yuexianghui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 封装对话框
 */
public class DialogUtils {
	/*
	 *  信息提示框
	 *  content 显示的消息
	 *  eText  null时不清空数据
	 */
	public static void noticeByDialog(Context context,String content,final EditText eText){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(content);
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null field lets callers show a notice without wiping the user's input.
				if(eText!=null){
					eText.setText("");
				}
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
