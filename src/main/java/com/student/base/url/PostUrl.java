/*
 * Holds the server root, an image root and relative endpoint paths, and joins a root to a path by
 * plain string concatenation in getUrl. Every path constant begins with "/vma-kdy/" and ends in
 * ".do", and nothing in this class issues a request or checks the joined result.
 */
package com.student.base.url;

public class PostUrl {
	/**
	 * Has no trailing slash while every path below starts with one, so getUrl(HEAD, LOGIN) yields
	 * the root, a single slash, then the LOGIN path.
	 */
	public static final String HEAD = "http://server.example";
	/**
	 * Unlike HEAD this root ends with a slash, so a name appended to it must not begin with one.
	 */
	public static final String IMG_HEAD = "http://server.example/upload/kdy/";
	
	/**
	 * REGISTER, LOGIN and RESET_PWD share the kdystudent segment with the account paths further
	 * down; VERSION, GET_YZM and REGISTER_HX each sit under their own segment.
	 */
	public static final String REGISTER = "/vma-kdy/kdystudent/register.do";
	public static final String LOGIN = "/vma-kdy/kdystudent/login.do";
	public static final String VERSION = "/vma-kdy/kdystudentversion/judgeVersion.do";
	public static final String RESET_PWD = "/vma-kdy/kdystudent/forgetPassword.do";
	public static final String GET_YZM = "/vma-kdy/kdycheckcode/getCheckCode.do";
	public static final String REGISTER_HX = "/vma-kdy/hx/registerHx.do";
	
	public static final String MODIFY_PWD = "/vma-kdy/kdystudent/updatePassword.do";
	public static final String MODIFY_MSG = "/vma-kdy/kdystudent/updateInfo.do";
	public static final String MINE_MSG = "/vma-kdy/kdystudent/getStudentInfo.do";
	public static final String MINE_GETNUM = "/vma-kdy/kdystudent/getStudentStat.do";
	
	/**
	 * The kdyquestion segment is also used by GET_MYQUESTION, QUESTION_XQ, CX and PJ further down,
	 * so a change to that module's base path touches all seven constants.
	 */
	public static final String GET_CG = "/vma-kdy/kdyquestion/getDraftList.do";
	public static final String DELETE_CG = "/vma-kdy/kdyquestion/deleteDraft.do";
	public static final String SUBMIT_QUESTION = "/vma-kdy/kdyquestion/insertQuestion.do";
	
	/**
	 * GZ_ORCANCLE and ALL_COLLEGE below also live under kdyteacher, while GET_BANNER and GET_CITY
	 * here do not.
	 */
	public static final String GET_TEACHER = "/vma-kdy/kdyteacher/queryTeacher.do";
	public static final String GET_GZORFD_TEACHER = "/vma-kdy/kdyteacher/getFocusOrCoachTeacher.do";
	public static final String GET_TJTEACHER = "/vma-kdy/kdyteacher/getIntroduceTeacher.do";
	public static final String GET_MSG = "/vma-kdy/kdyteacher/getTeacherPersonalInfo.do";
	public static final String GET_BANNER = "/vma-kdy/kdybanner/getBanner.do";
	public static final String GET_CITY = "/vma-kdy/kdycity/queryCityData.do";
	
	/**
	 * All three transaction paths share the kdystudenttransaction segment.
	 */
	public static final String GOLD_JL = "/vma-kdy/kdystudenttransaction/getStudentTransaction.do";
	public static final String GET_MONEY = "/vma-kdy/kdystudenttransaction/getStudentTransactionRemain.do";
	public static final String GET_COIN = "/vma-kdy/kdystudenttransaction/insertTransaction.do";
	
	public static final String TJYJ = "/vma-kdy/kdyfeedback/insFeedback.do";
	
	public static final String GET_MYQUESTION = "/vma-kdy/kdyquestion/getQuestionList.do";
	public static final String QUESTION_XQ = "/vma-kdy/kdyquestion/getQuestion.do";
	public static final String GZ_ORCANCLE = "/vma-kdy/kdyteacher/focusOrCancelTeacher.do";
	
	public static final String GET_MYCOLLECTION = "/vma-kdy/kdycolection/getColection.do";
	public static final String ADD_COLLECTION = "/vma-kdy/kdycolection/saveColection.do";
	public static final String CANCLE_COLLECTION = "/vma-kdy/kdycolection/cancelColection.do";
	
	/**
	 * Every order path here uses kdycoinorder except GET_PAY_TC, which uses kdytaocan.
	 */
	public static final String GET_ORDER = "/vma-kdy/kdycoinorder/getMyOrder.do";
	public static final String GET_PAY_TC = "/vma-kdy/kdytaocan/getTaocan.do";
	public static final String SC_PAY_TC = "/vma-kdy/kdycoinorder/insMyOrder.do";
	public static final String MODIFY_ORDER = "/vma-kdy/kdycoinorder/updMyOrderStatus.do";
	public static final String SELECT_PAY = "/vma-kdy/kdycoinorder/updMyOrderPayForm.do";
	
	public static final String GET_YHQ = "/vma-kdy/kdycoupon/getCouponAll.do";
	public static final String USE_YHQ = "/vma-kdy/kdycoupon/setCouponUser.do";
	
	public static final String GET_YDY = "/vma-kdy/onetoOne/getOnetoOnePageUrl.do";
	public static final String YDY = "/vma-kdy/kdycoach/insertCoach.do";
	
	public static final String GET_QDMSG = "/vma-kdy/kdyactionrule/getSignCoin.do";
	
	public static final String CX = "/vma-kdy/kdyquestion/cancelQuestion.do";
	public static final String PJ = "/vma-kdy/kdyquestion/updQuestion.do";
	
	public static final String GET_SHARE = "/vma-kdy/kdyshare/getShare.do";
	
	public static final String GET_XXMJ = "/vma-kdy/kdylearnsecret/getLearnSecret.do";
	
	public static final String ALL_COLLEGE = "/vma-kdy/kdyteacher/getAllTeacherSchool.do";
	
	public static final String GY = "/vma-kdy/kdyaboutus/getAboutUs.do";
	
	/**
	 * Adds no separator and removes none: a root ending in "/" joined to a path starting with "/"
	 * gives "//", and a null argument becomes the text "null" through Java string concatenation.
	 */
	public static String getUrl(String ip,String url){
		return ip+url;
	}
	
	
}
