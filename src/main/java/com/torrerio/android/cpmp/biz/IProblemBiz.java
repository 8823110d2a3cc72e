/*
 * Contract for problem data: list all problems, send one, and build a list for a standard style.
 * It also holds view codes in which the tens digit picks the list and a ones digit of 0 marks the
 * in-progress view.
 */
package com.torrerio.android.cpmp.biz;

import com.torrerio.android.cpmp.entity.Problem;

import java.util.ArrayList;

/**
 * 
 * 问题相关接口
 *
 */
public interface IProblemBiz {
  /**
   * Declares Exception, so every caller must catch or rethrow it.
   */
  public ArrayList<Problem> findAll() throws Exception ;
  public boolean sendProblem(Problem problem);
  public ArrayList<Problem> generateProblemListByStandardStyle(String standardStyle);
	//问题列表关联的视图标志
	//热问题列表 进行中
	int HOT_LIST_ING = 0;
	//已关闭
	int HOT_LIST_ED = 1;
	
	//最新问题列表 进行中
	int LATEST_LIST_ING = 10;
	//已关闭
	int LATEST_LIST_ED = 11;
	
	//我的上报列表 进行中
	int MY_UP_LIST_ING = 20;
	//已关闭
	int MY_UP_LIST_ED = 21;
	
	//我的收藏列表
	int MY_COLLECT_LIST_ING = 30;
	int MY_COLLECT_LIST = 31;

}
