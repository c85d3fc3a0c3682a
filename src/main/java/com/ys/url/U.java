package com.ys.url;

public class U {
	//API地址 (系统属性 js.api 可指向别的服务器)
	public static final String IP = System.getProperty("js.api", "https://app.example/api");

	//注册
	public static final String REG_PHONE = IP + "/user/regByMobile";
	//获取验证码
	public static final String GET_VER = IP + "/user/getVerification";
	//登录
	public static final String LOGIN = IP + "/user/login";
	//找回密码
	public static final String FOR_PSD = IP + "/user/forgotPass";
	//我_消息
	public static final String WO_NOTICE = IP + "/user/userMsg";
	//我_弹幕
	public static final String WO_DAN_MU = IP + "/user/getTanmu";
	//我_回复
	public static final String WO_HUI_FU = IP + "/user/getComments";
	//我_发布(dtts:得瑟说)
	public static final String WO_FA_BU = IP + "/user/getSelfBrokes";
	//我_邀请
	public static final String WO_INVITE = IP + "/user/inviteUser";
	//我_意见反馈
	public static final String WO_FEEDBACK = IP + "/user/feedback";
	//升级等级
	public static final String UPDATE_EXPLEBE = IP + "/user/updateExpLebe";
	//个人信息
	public static final String USER_INFO = IP + "/user/info";
	//得瑟说(dtts 主页轮播接口)
	public static final String DTTS = IP + "/broke/main";
	//得瑟说--发布
	public static final String DTTS_UP = IP + "/broke/add";
	//得瑟说--发布上传图片
	public static final String DTTS_UP_IMG = IP + "/broke/upload";
	//用户头像上传
	public static final String DTTS_UP_USER_IMG = IP + "/user/upload";
	//版块热门标签
	public static final String DTTS_HOT_TAG = IP + "/tags/main";
	//星库 星库 ===星模块
	public static final String MXK = IP + "/star/starlist";
	//星库 星库--更多(获取所有一级菜单下的二级菜单相应的数据)
	public static final String MXK_MORE = IP + "/star/allstarlist";
	//星库-星云
	public static final String DTTS_STAR_NET = IP + "/star/relationstars";
	//星库-星云 更多明星
	public static final String DTTS_STAR_NET1 = IP + "/star/morestars";
	//星库-星云随机星星
	public static final String MXQ_RAND_STAR = IP + "/star/randstar";
	//星库-星云板块搜索
	public static final String SEARCH_STAR = IP + "/star/searchstar";
	//星库 星图--点击二级菜单获取数据
	public static final String SUB_STAR = IP + "/star/catstar";
	//===========网络明星========================================================
	//星库 网络明星模块主页
	public static final String NETSTARTOP = IP + "/net_star/netstartop";
	//星库 网络明星二级菜单页
	public static final String NET_STAR_TYPE = IP + "/net_star/catnetstar";
	//星库 明星话题详情
	public static final String NET_STAR_INFO = IP + "/net_star/netstarinfo";
	//星库 明星话题话题详情
	public static final String NET_STAR_NETTOPIC = IP + "/net_star/nettopic";
	//网络明星-搜索
	public static final String SEARCH_NET_STAR = IP + "/net_star/searchnetstar";
	//网络明星-收藏
	public static final String NET_STAR_COLLECT = IP + "/net_star/likenetstar";
	//网络明星 更多
	public static final String NET_STAR_MORE = IP + "/net_star/allnetstarlist";
	//得瑟说--点赞
	public static final String DTTS_ZAN = IP + "/broke/likeBroke";
	//星库 明星资料库
	public static final String MXZY = IP + "/star/starinfo";
	//新闻馆 头条
	public static final String XBGTJ = IP + "/index/main";
	//新闻馆 编辑我的分类
	public static final String XBGTABSUMIT = IP + "/news/editmycats";
	//星库 热门标签新闻
	public static final String HOT_TAG_NEWS = IP + "/collect/getTagsRelationArticle";
	//星库 投票
	public static final String XBG_TOU_PIAO = IP + "/index/vote";
	//星库 评论回复点赞
	public static final String XBG_DANMU_ZAN = IP + "/news/danmuvote";
	//星库 弹幕
	public static final String XBG_DANMU_LIST = IP + "/news/danmulist";
	//星库 弹幕--发布
	public static final String XBG_SUBMIT_DANMU = IP + "/news/danmu";
	//星库 新闻--收藏
	public static final String XBG_COLLECT_NEWS = IP + "/news/collect";
	//星库 弹幕 举报
	public static final String XBG_DANMU_JUBAO = IP + "/news/reportdanmu";
	//用户规则
	public static final String RUSJ = IP + "/user/getRule";
	//星库 专题--新闻馆列表
	public static final String XBGLIST = IP + "/index/listinfo";
	//星库 专题--资讯收藏页面
	public static final String SCTP = IP + "/collect/getCollect";
	//星库 新闻馆--标签新闻分类列表
	public static final String XBG_TYPE_LIST = IP + "/collect/getCategoryNews";
	//星库 专题--资讯收藏页面GIF
	public static final String SCGIF = IP + "/collect/getCollectGif";
	//登录时推荐明星
	public static final String GO = IP + "/star/recommendstaronlogin";
	//新闻馆菜单
	public static final String XBGMYTAB = IP + "/news/category";
	//新闻馆菜单全部
	public static final String XBGDH = IP + "/news/allcats";
	//星库-星模块-星的采集
	public static final String COLLECT = IP + "/star/likestar";
	//用户更新信息
	public static final String XGGRXX = IP + "/user/updateInfo";
	//我的收藏 我的收藏-明星
	public static final String SC_STAR = IP + "/Collect/getLikeStars";
	//来一场演唱会啊 (演唱会)
	public static final String LYXZ = IP + "/Concert/main";
	//随机网络明星
	public static final String MXQ_RAND_NET_STAR = IP + "/net_star/randnetstar";
	//弹幕GIF画面
	public static final String GIF_DANMU = IP + "/news/gifdanmu";


}
