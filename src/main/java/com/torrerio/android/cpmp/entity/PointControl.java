/*
 * Holds an original point and a target point as four coordinate strings, parsing each to a double
 * only when its getter is called.
 */
package com.torrerio.android.cpmp.entity;

import java.io.Serializable;

public class PointControl implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String originalX="";//原始坐标x值
	private String originalY="";//原始坐标y值
	private String targetX="";//目标坐标x值
	private String targetY="";//目标坐标y值
	
	public PointControl() {
		
	}
	
	public PointControl(String originalX,String originalY,String targetX,String targetY) {
		this.originalX = originalX;
		this.originalY = originalY;
		this.targetX = targetX;
		this.targetY = targetY;
	}
	
	/**
	 * A null or empty string gives 0, "3.5" gives 3.5, and any other text the parser rejects
	 * throws NumberFormatException; the other three getters work the same way.
	 */
	public double getOriginalX() {
		if (originalX != null && !"".equals(originalX)) {
			return Double.parseDouble(originalX);
		}
		return 0;
	}

	public void setOriginalX(String originalX) {
		this.originalX = originalX;
	}

	public double getOriginalY() {
		if (originalY != null && !"".equals(originalY)) {
			return Double.parseDouble(originalY);
		}
		return 0;
	}

	public void setOriginalY(String originalY) {
		this.originalY = originalY;
	}

	public double getTargetX() {
		if (targetX != null && !"".equals(targetX)) {
			return Double.parseDouble(targetX);
		}
		return 0;
	}

	public void setTargetX(String targetX) {
		this.targetX = targetX;
	}

	public double getTargetY() {
		if (targetY != null && !"".equals(targetY)) {
			return Double.parseDouble(targetY);
		}
		return 0;
	}

	public void setTargetY(String targetY) {
		this.targetY = targetY;
	}

	@Override
	public String toString() {
		// Prints the raw strings, so values "1", "2", "3", "4" give
		// {originalX:1:originalY2targetX:3targetY:4}.
		return "{originalX:"+originalX+":originalY"+originalY+"targetX:"+targetX+"targetY:"+targetY+"}";
	}
}
