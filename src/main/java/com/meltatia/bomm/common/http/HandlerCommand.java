/*
 * Holds the int codes passed as handlerTag to BaseHttp and arriving as Message.what, so a
 * Handler's switch can tell which request or event a message belongs to. BaseHttp's re-login flow
 * uses MSG_2 for the location step and MSG_18 for the login reply on currentHandler. Only the
 * number identifies a message, so codes must stay distinct wherever one Handler receives several
 * of them.
 */
package com.meltatia.bomm.common.http;

/**
 * handler消息机制
 */
public class HandlerCommand {
	/**
	 * In the 1000 range the value is 1000 plus the name's suffix, so MSG_18 is 1018; this keeps
	 * these codes clear of the 100 to 600 block below.
	 */
	public static final int MSG_0 = 1000;

	/** 定位 */
	public final static int MSG_2 = 1002;
	/** 定位开始 */
	public final static int MSG_3 = 1003;
	/** 发送定位结果 */
	public final static int MSG_4 = 1004;

	/** 界面滑动 */
	public final static int MSG_6 = 1006;

	/** 重新登陆请求 */
	public final static int MSG_18 = 1018;
	/** 是否从新回调*/
	public static final int MSG_19 = 1019;

	/**
	 * From here the value equals the suffix and is grouped by hundreds, so MSG_100 is 100 and
	 * cannot collide with the 1000 range.
	 */
	public static final int MSG_100 = 100;
	/** getWCert 获取七牛key */
	public static final int MSG_101 = 101;
	public static final int MSG_102 = 102;
	public static final int MSG_103 = 103;
	public static final int MSG_104 = 104;

	/** 获取登陆验证码 */
	public static final int MSG_105 = 105;
	/** 登陆 */
	public static final int MSG_106 = 106;
	/** 获取用户详情 */
	public static final int MSG_107 = 107;
	/** 上传图片凭证 */
	public static final int MSG_108 = 108;
	/** 修改头像 */
	public static final int MSG_109 = 109;
	/** 获取用户空间信息详情 */
	public static final int MSG_110 = 110;
	/** 获取用户空间行为列表 */
	public static final int MSG_111 = 111;
	/** 修改个人简介 */
	public static final int MSG_112 = 112;
	/** 修改昵称 */
	public static final int MSG_113 = 113;
	/** 修改用户性别 */
	public static final int MSG_114 = 114;
	/** 修改用户生日 */
	public static final int MSG_115 = 115;
	/** 修改用户boom号 */
	public static final int MSG_116 = 116;
	/** 获取用户空间评论列表 */
	public static final int MSG_117 = 117;
	/** 获取发布事件上传凭证 */
	public static final int MSG_118 = 118;
	/** 获取通知首页用户信息 */
	public static final int MSG_119 = 119;
	/** 获取首页事件列表 */
	public static final int MSG_120 = 120;
	/** 获取事件详情 */
	public static final int MSG_121 = 121;

	/** 获取黑名单列表 */
	public static final int MSG_200 = 200;
	/** 获取好友列表 */
	public static final int MSG_201 = 201;
	/** 删除好友 */
	public static final int MSG_202 = 202;
	/** 添加黑名单 */
	public static final int MSG_203 = 203;
	/** 删除黑名单 */
	public static final int MSG_204 = 204;
	/** 添加好友 */
	public static final int MSG_205 = 205;
	/** 申请好友 */
	public static final int MSG_206 = 206;
	/** 获取申请好友列表 */
	public static final int MSG_207 = 207;


	public static final int MSG_300 = 300;
	public static final int MSG_301 = 301;

	public static final int MSG_400 = 400;
	public static final int MSG_401 = 401;
	public static final int MSG_402 = 402;
	public static final int MSG_403 = 403;
	public static final int MSG_404 = 404;
	public static final int MSG_405 = 405;
	public static final int MSG_406 = 406;
	public static final int MSG_407 = 407;
	public static final int MSG_408 = 408;
	public static final int MSG_409 = 409;
	public static final int MSG_410 = 410;

	public static final int MSG_500 = 500;
	public static final int MSG_501 = 501;

	/**
	 * MSG_600 closes the hundreds block; the codes after it go back to 1000 plus the suffix and
	 * fill the gaps left between MSG_0, MSG_2 to MSG_4, MSG_6, MSG_18 and MSG_19.
	 */
	public static final int MSG_600 = 600;
	/** 事件评论 */
	public static final int MSG_1 = 1001;
	/** 事件转发 */
	public static final int MSG_5 = 1005;
	/** 获取发布事件token */
	public static final int MSG_7 = 1007;
	/** 获取七牛key */
	public static final int MSG_8 = 1008;
	/** 发布事件 */
	public static final int MSG_9 = 1009;
	/** 推送事件列表 */
	public static final int MSG_10 = 1010;
	/** 获取用户评论信息提示 */
	public static final int MSG_11 = 1011;
	/** 获取申请加好友列表 */
	public static final int MSG_12 = 1012;
	/** 上传背景图片参数 */
	public static final int MSG_13 = 1013;
	/** 点击背景图片，并上传 */
	public static final int MSG_14 = 1014;
	/** 修改背景图片存储到本地 */
	public static final int MSG_15 = 1015;
	/** 举报用户 */
	public static final int MSG_16 = 1016;
	/** 获取上传文件地址 */
	public static final int MSG_17 = 1017;
	/** 获取用户空间评论事件列表 */
	public static final int MSG_20 = 1020;
	/** 删除事件评论 */
	public static final int MSG_21 = 1021;
	/** 判断是否有更新 */
	public static final int MSG_22 = 1022;
	/** 获取背景凭证 */
	public static final int MSG_23 = 1023;
	/**
	 * MSG_24 to MSG_42 run without gaps up to 1042, so a new code in this range would take 1043.
	 */
	public static final int MSG_24 = 1024;
	public static final int MSG_25 = 1025;
	public static final int MSG_26 = 1026;
	public static final int MSG_27 = 1027;
	public static final int MSG_28 = 1028;
	public static final int MSG_29 = 1029;
	public static final int MSG_30 = 1030;
	public static final int MSG_31 = 1031;
	public static final int MSG_32 = 1032;
	public static final int MSG_33 = 1033;
	public static final int MSG_34 = 1034;
	public static final int MSG_35 = 1035;
	public static final int MSG_36 = 1036;
	public static final int MSG_37 = 1037;
	public static final int MSG_38 = 1038;
	public static final int MSG_39 = 1039;
	public static final int MSG_40 = 1040;
	public static final int MSG_41 = 1041;
	public static final int MSG_42 = 1042;

}
