/*
 * Holds a fixed table from short request keys to server-relative request paths, filled once in the
 * static initializer when the class is first loaded, and turns a key into a full address by
 * putting MBankConstants.WEB_ROOT in front of the stored path. Some paths carry @-prefixed
 * placeholders such as @CustVer, @fundType or @No, which getTransPath leaves unchanged in the
 * result. The application-version entry embeds the bank code returned by
 * DBankApplication.getBankCode() at load time, so a later change to that value does not reach the
 * stored path. Several keys share one path, and each path is appended exactly as stored.
 */
package cn.com.symedor.common;

import cn.com.symedor.application.DBankApplication;

import java.util.HashMap;
import java.util.Map;

public class MBankURL {
	/**
	 * Public, static and mutable, so any code can add or replace an entry, and getTransPath reads
	 * whatever the map holds at call time. Keys are case-sensitive, and a put with a key that is
	 * already present overwrites the earlier value.
	 */
	public static Map<String, String> transMap = new HashMap<String, String>();
	static {
		// 手势开关重置锁屏密码
		transMap.put("OPEN_OR_CLOSE_RESET",
				"biz05/resetHandSignalPwd.do");

		// 手势开关界面提交地址
		transMap.put("OPEN_OR_CLOSE",
				"biz05/loginHandSignalPwd.do");

		// app版本号
		transMap.put(
				"APP_VERSION",
				"login/verSionCheck.do?OsType=android&CustVer=@CustVer&bankCode="
						+ DBankApplication.getBankCode());
		// 拍照开户地址
		transMap.put("CAMERA_OUT_LOGIN", "login/loginInser.do");

		// 手势登录审核
		transMap.put("LOCK_LOGIN", "login/handSignalPwdLogin.do");

		// 拍照开通卡信息
		transMap.put("CAMERA_PIC_URL", "04/ApplyPhysicalCard.do");
		// 手势设置成功界面
		transMap.put("LOCK_SET_SUCCESS", "login/addHandSignalPwd.do");
		// 登录
		transMap.put("LOGIN_URL", "login/login.do");
		// 首页交易明细
		transMap.put("JIAOYIMINGXI_URL", "mpage/PP07002.do");
		// 首页账户详情地址
		transMap.put("ZHANGHUXIANGQING", "mpage/PP07001.do");
		// 首页收益明细地址
		transMap.put("SHOUYIMINGXI_URL", "mpage/PP07003.do");

		// 公告地址
		transMap.put("GONGGAO_URL", "login/mpage/PP01013.do");
		// 理财产品地址
		transMap.put("LICAICHANPING_URL",
				"mpage/financialProdInfo.do?fundType=@fundType");
		// 基金信息
		transMap.put("FUNDINFO_URL", "mpage/PP07012.do");
		// 自助开户
		transMap.put("ZIZHUZHUCE_URL",
				"login/mpage/PP01001.do?ostype=android&deviceNo=@deviceNo");
		// 忘记密码
		transMap.put("WANGJIMIMA_URL",
				"login/mpage/PP01003.do?ostype=android");

		// 批量开户
		transMap.put("PILIANGKAIHU_URL",
				"login/mpage/PP01004.do?bankCode=3004");

		// 转账
		transMap.put("ZHUANZHANG_URL", "mpage/PP02000.do");

		// 资金转入
		transMap.put("ZIJINZHUANRU_URL", "mpage/PP07029.do");

		// 资金转出
		transMap.put("ZIJINZHUANCHU_URL",
				"mpage/PP02002.do?No=@No&Name=@Name&Amount=@Amount");
		// 收益率
		transMap.put("SHOUYILV_URL", "login/mpage/PP07004.do?isLogin=@isLogin");
		// 余额查询
		transMap.put("YUECHAXUN_URL", "mpage/PP03001.do");
		// 交易记录
		transMap.put("JIAOYIJILU_URL", "mpage/PP07002.do");

		// 设置界面
		transMap.put("SHEZHI_URL", "mpage/PP05000.do");

		// 卡管理
		transMap.put("CARD_MANAGER", "mpage/PP04000.do");

		// STKSQ_URL, HK_URL and STKJH_URL sit among the card-management paths, which all share the
		// mpage/PP040xx pattern.
		transMap.put("STKSQ_URL", "mpage/PP04001.do");

		transMap.put("HK_URL", "mpage/PP04003.do");

		// 挂失
		transMap.put("GS_URL", "mpage/PP04004.do");

		transMap.put("STKJH_URL", "mpage/PP04005.do");
		// 个性定制
		transMap.put("GXGL_URL", "mpage/PP06001.do");
		/************************** 关于验证码的链接 ******************/
		// 验证码地址
		transMap.put("YANZHENGMA_URL", "common/ImageCode.do");
		// 短信验证地址
		transMap.put("DUANXINYANZHENG_URL", "login/sendSmsCode.do");
		// 短信验证登录提交
		transMap.put("DXYZ_SUBMIT_URL", "sms/validateLoginSmsCode.do");
		/********************** 退出登录 *******************/
		transMap.put("LOGIN_OUT", "login/logout.do");
		/*********************手机号码修改 ****************************/
		transMap.put("PHONE_NUM_CHANGE", "mpage/PP050001.do");
		/*********************个人资料修改 ****************************/
		transMap.put("PERSON_INFO_CHANGE", "mpage/PP05003.do");
		/********************密码管理 ****************/
		transMap.put("PSW_MANAGER", "mpage/PP050002.do");
		/*********************余额变动提醒设置****************************/
		transMap.put("YUE_CHANGE_ALERT", "mpage/PP05007.do");
		/****************操作日志查看**************/
		transMap.put("CAOZUO_LOG_SELE", "mpage/PP05008.do");
		/***************手势登录密码管理************/
		transMap.put("LOCK_PSW_MANAGER", "mpage/PP05010.do");
		// 未登录的消息中心
		transMap.put("MESSAGE_MODE", "login/mpage/PP01002.do");

		// 产品说明
		transMap.put("PRODUCT_INFO", "public/data/IC_5631.do");

		// 关于我们
		transMap.put("GUANYU_URL", "login/mpage/PP0100103.do");

		// 个人设置
		transMap.put("GERENSHEZHI_URL", "mpage/PP05000.do");

		// 锁屏重置密码
		transMap.put("LOCKRESET_URL", "mpage/PP05003.do");

		// 服务器配置
		transMap.put("ALLPEIZHI_URL", "login/getResourceInfo.do");

		// 新的引导页和MENU
		transMap.put("GUIDE_AND_MENU", "login/getResourceInfoNew.do");

		// 摇钱树
		transMap.put("YAOQIANSHU_URL", "login/mpage/PP07012.do");

		// 聚宝盆
		transMap.put("JUBAOPENG_URL", "/login/mpage/PP07004.do");

		// 存钱罐
		transMap.put("CHUQIANGUAN_URL", "/login/mpage/PP07008.do");

		// 关于我们
		transMap.put("ABOUTUS_URL", "/login/mpage/PP0100103.do");
		// The LOGIN_ variant of about-us points at a PP04001xx page, while ABOUTUS_URL and
		// GUANYU_URL point at the PP01001xx one.
		transMap.put("LOGIN_ABOUTUS_URL", "/login/mpage/PP0400103.do");

		// 消息中心
		transMap.put("MESSAGE_URL", "login/mpage/PP01013.do");
		// Same path as MESSAGE_URL and GONGGAO_URL, so any of the three keys gives the same
		// address.
		transMap.put("LOGIN_MESSAGE_URL", "login/mpage/PP01013.do");

		// 帮助中心
		transMap.put("HELP_URL", "/login/mpage/PP0100109.do");
		// Differs from HELP_URL in the same way as the about-us pair, using PP04001xx in place of
		// PP01001xx.
		transMap.put("LOGIN_HELP_URL", "/login/mpage/PP0400109.do");
		// 根据账号查询协议
		transMap.put("CARDNO_URL", "transfer/getContract.do");

		// 头像上传
		transMap.put("USER_IMG_PUT", "setHeadPortrait.do");

		// 头像获取
		transMap.put("USER_IMG_GET", "createHeadImg.do");

		// 自有资金
		transMap.put("ZIYOUZIJIN", "accountQry.do");

		// 自有资金页面
		transMap.put("ZIYOUZIJINYEMIAN", "mpage/PP07001.do");

		// 风险评估
		transMap.put("FENXIANPINGGU", "mpage/PP0100110.do");

		// 用户信息加密
		transMap.put("JISHIDAIJIAMI", "/UserInfoEncryption.do");

		// 公告总数目
		transMap.put("NOTICE_NUMBER", "login/getNewNoticeNum.do");

		// 信贷消费
		transMap.put("XINDAIXIAOFEI", "mpage/PP07028.do");

		// 产品信息及相关协议号获取
		transMap.put("FUYINRENSHENG", "public/getProductInfo.do");
		// Second entry of the product pair; it uses the mlogin prefix rather than public or login.
		transMap.put("FUYINRENSHENG_QIXIRI",
				"mlogin/queryProtByProduct.do");

		// 绑卡
		transMap.put("BANGKA", "mpage/PP01001_01.do");

		// 首页数据
		transMap.put("INDEXDATA", "public/getIndexData.do");

		// 体验金
		transMap.put("EXPERIENCE_GOLD", "mpage/PP08006.do");
		// 体验金金额查询
		transMap.put("EXPERIENCE_GOLD_QUREY", "login/queryNewUserEogAmtForWX.do");
		// 现金宝
		transMap.put("CASH_TREASURE", "public/getXqbProductInfo.do");
		// 转入
		transMap.put("CHANGE_INTO", "mpage/PP02001.do?resource=1");
		// 转出
		transMap.put("CHANGE_OUT", "mpage/PP02002.do?resource=1");

		// 理财产品期限收益率
		transMap.put("PERIOD_OF_PRODUCT", "mpage/PP07012_21.do");
		// 首页用户资产信息请求数据
		transMap.put("SHARK_MONEY_DATA", "trans/getUserAssetsInfo.do");

		// Stored without any folder prefix, like the head-image and accountQry.do entries, so the
		// result sits directly under WEB_ROOT.
		transMap.put("CHINAPAY", "updateAcctNoPwdValidate.do");

		// 理财基金产品
		transMap.put("FUND_OF_PRODUCT", "mpage/PP07012_24.do");
	}

	public static String getTransPath(String pathKey) {
		StringBuffer result = new StringBuffer();
		// The root goes first with no separator added, so a stored path that starts with a slash,
		// such as JUBAOPENG_URL, keeps that slash right after the root.
		result.append(MBankConstants.WEB_ROOT);
		result.append(MBankURL.transMap.get(pathKey));
		return result.toString();
	}
}
