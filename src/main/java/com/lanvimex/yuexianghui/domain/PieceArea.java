/*
 * Plain holder pairing an area identifier with its display name, both kept as strings.
 */
package com.lanvimex.yuexianghui.domain;

public class PieceArea {
    public String pieceareaID;
    public String areaName;
    
	
}
