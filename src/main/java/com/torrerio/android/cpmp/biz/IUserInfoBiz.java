package com.torrerio.android.cpmp.biz;

/**
 * 
 * 用户信息相关接口
 *
 */
public interface IUserInfoBiz {
	
}
