package com.meltatia.bomm.common.http;

/**
 * 网络请求统一管理
 */
public class HttpURL {

	/**
	 * 内部
	 */
	/** 获取 上传图片 token */
	public static final String GET_UPLOADING_IMAGE_CERTIFICATE = "/v1/ecif/user/avata/token";
    /**获取上传背景图token*/
	public static final String GET_UPLOADING_BACKGROUND_CERTIFICATE="/v1/ecif/user/background/token";
	/** 获取 发布事件 certificate */
	public static final String GET_RELEASE_EVENT_CERTIFICATE = "/v1/event/token/list";

	/** 获取当前用户信息 */
	public static final String GET_USER_DETAIL = "/v1/ecif/user/curr/detail";

	/** 获取当前用户空间信息 */
	public static final String USER_INTERSPACE = "/v1/ecif/user/curr/space/detail";

	/** 获取当前用户空间事件列表 */
	public static final String GET_USER_INTERSPACE = "/v1/ecif/user/curr/space/event/list";

	/** 获取好友黑名单列表 */
	public static final String GET_BLACKLIST_LIST = "/v1/user/relation/black/list";

	/** 获取好友列表 */
	public static final String GET_FRIEND_LIST = "/v1/user/relation/friend/list";

	/** 获取申请好友列表 */
	public static final String GET_APPLY_FRIEND_LIST = "/v1/user/relation/friend/apply/list";

	/** 获取登陆验证码 */
	public static final String GET_VERIFYCODE = "/v1/ecif/user/verifyCode";

	/** 登陆接口 */
	public static final String PHONE_LOGIN = "/v1/ecif/user/login";

	/** 账号密码登陆 */
	public static final String ACCOUNT_LOGIN = "/v1/ecif/user/account/login";

	/** QQ登录 */
	public static final String QQ_LOGIN = "/v1/ecif/user/qq/login";
	/** Wechat */
	public static final String WEIXIN_LOGIN = "/v1/ecif/user/weixin/login";
	/** weibo */
	public static final String WEIBO_LOGIN = "/v1/ecif/user/weibo/login";

	/** 获取用户信息统计 */
	public static final String GET_USER_MESSAGE = "/v1/user/curr/message/count";

	/**获取用户空间评论列表*/
	public static final String GET__USER_INTERSPACE_COMMENT="/v1/ecif/user/curr/space/review/event/list";

	/** 获取用户收到评论 */
	public static final String GET_COMMENT_MESSAGE = "/v1/user/curr/message/review/list";

	/** 第三方 账号登陆缺失账号信息认证 */
	public static final String THIRD_PARTY_LOGIN_AUTHENTICATION = "/v1/ecif/user/";

	/** 修改用户性别 */
	public static final String UPDATE_USER_GERDER = "/v1/ecif/user/curr/gender/update";

	/** 修改用户生日 */
	public static final String UPDATE_USER_BIRTHDAY = "/v1/ecif/user/curr/birthday/update";

	/** 修改用户昵称 */
	public static final String UPDATE_USER_NICKNAME = "/v1/ecif/user/curr/nickname/update";

	/** 修改bommhao */
	public static final String UPDATE_USER_BOMM = "/v1/ecif/user/curr/bomm/update";

	/** 修改用户签名 */
	public static final String UPDATE_USER_SLOGAN = "/v1/ecif/user/curr/slogan/update";

	/** 添加好友 */
	public static final String ADD_FRIEND = "/v1/user/relation/friend/make";

	/** 申请加好友 */
	public static final String APPLY_ADD_FRIEND = "/v1/user/relation/friend/apply";

	/** 获取事件评论列表 */
	public static final String GET_EVENT_COMMENT_LIST = "/v1/review/list";

	/** 事件评论 */
	public static final String PUBLISH_EVENT_REPLY = "/v1/review/comment";

	/** 发布事件 */
	public static final String RELEASE_EVENT = "/v1/event/publish";

	/** 获取推送事件列表 */
	public static final String PUSH_EVENT_LIST = "/v1/user/curr/event/list";


	/** 版本升级 */
	public static final String VERSION_UPGRADE = "/v1/app/version";

	/**
	 * 外部
	 */
	/** 获取其他用户信息 GET_USER_INFO*/
	public static  String GET_USER_INFO = "/v1/ecif/user/{0}/detail";

	/** 获取其他用户的空间信息 */
	public static  String GET_OTHER_INTERSPACE = "/v1/ecif/user/{0}/space/detail";

	/** 获取其他用户的空间事件列表 */
	public static  String GET_OTHER_INTERSPACE_EVENT_LIST = "/v1/ecif/user/{0}/space/event/list";

	/** 举报用户 */
	public static  String REPORT_USER = "/v1/ecif/user/{0}/report";

	/** 删除好友 */
	public static  String DEL_FRIEND = "/v1/user/relation/friend/{0}/delete";

	/** 添加黑名单 */
	public static  String ADD_BLACKLIST = "/v1/user/relation/black/{0}/make";

	/** 删除黑名单 */
	public static  String DEL_BLACKLIST = "/v1/user/relation/black/{0}/delete";

	/*************获取事件详情**************/
	public static  String EVENT_DETAIL = "/v1/event/{0}/detail";

	/*************删除评论**************/
	public static  String DELETE_EVENT_REPLY = "/v1/review/{0}/delete";

	/*************浏览事件**************/
	public static  String BROWSE_EVENT = "/v1/event/{0}/view";

	/*************删除事件**************/
	public static  String DELETE_EVENT = "/v1/event/{0}/delete";

	/** 事件转发 */
	public static  String SPREAD_EVENT = "/v1/event/{0}/spread";

	/** 举报事件 */
	public static  String REPORT_EVENT = "/v1/event/{0}/report";

	/** 下载浏览 */
	public static  String DOWNLOAD_APP = "/v1/app/{0}/download";

}
