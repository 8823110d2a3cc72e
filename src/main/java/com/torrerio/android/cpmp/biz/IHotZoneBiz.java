package com.torrerio.android.cpmp.biz;

/**
 * 
 * 热区相关接口
 *
 */
public interface IHotZoneBiz {
	
}
