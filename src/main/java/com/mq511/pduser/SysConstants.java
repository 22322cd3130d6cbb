/*
 * Holds the app's shared constant values as an interface, so a class that implements it, as
 * ActivityBase does, can use every name unqualified, while others such as ActivityInit read them
 * as SysConstants.X. It groups JSON key names, broadcast actions, negative error codes with their
 * user-facing messages, storage paths and a long run of integer METHOD_ request codes. Nothing
 * here has behaviour. All fields are compile-time constants, so callers get the value copied in at
 * build time and must be rebuilt when one changes.
 */
package com.mq511.pduser;

public interface SysConstants {
    public static final String SHARED_PREFERENCES_NAME = "pduser";//保存
    /**
     * Java charset lookups ignore case, so this lower-case name resolves to the standard UTF-8
     * charset.
     */
    public static final String CHARSET = "utf-8";// UTF-8
    /**
     * RESULT_SUCCESS is positive while the three ERROR_ codes below are negative, so the two
     * ranges cannot collide.
     */
    public static final int RESULT_SUCCESS = 1;
    /**
     * The KEY_ strings are field names as written in the JSON. ActivityInit reads KEY_TOKEN_ID
     * from the registration reply with optInt, so a mismatched key there silently yields 0 instead
     * of failing.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_MSG = "msg";
    public static final String KEY_DATA = "data";
    public static final String KEY_LIST = "list";
    public static final String KEY_CHECK = "check";
    public static final String KEY_OS_TYPE = "os_type";//0-IOS，1-Android
    public static final String KEY_RANDOM = "random";//随机数
    public static final String KEY_TOKEN = "token";//token
    public static final String KEY_TOKEN_ID = "t_id";//t_id
    public static final String KEY_USER_ID = "u_id";//u_id
    public static final String KEY_PACK_ID = "p_id";//包的id
    public static final String KEY_VERSION_NO = "version_no";//版本号
    public static final String KEY_ITEM = "item";
    public static final String KEY_LATITUDE = "latitude";//纬度
    public static final String KEY_LONGITUDE = "longitude";//经度


    /**
     * Intent actions match by exact string, so a sender and every receiver must use these
     * constants rather than retyped text. Only the UDP action carries the _user suffix.
     */
    public static final String BROADCAST_ACTION_GET_UDP_DATA = "broadcast_action_get_udp_data_user";//获取UDP通道的数据，响应广播
    public static final String BROADCAST_ACTION_LOCATION = "broadcast_action_location";//定位和获取位置

    /**
     * The three codes run consecutively from -101 down to -103. ActivityBase.showFail puts such a
     * code in its toast only when the accompanying message is empty.
     */
    public static final int ERROR_NET = -101; //手机网络不给力
    public static final int ERROR_SERVER = -102; //服务器操作失败
    public static final int ERROR_JSON = -103; //Json解析失败

    /**
     * ERROR_NET_MSG and ERROR_SERVER_MSG carry identical text, so a user sees the same message for
     * both and only the numeric code tells them apart in logs.
     */
    public static final String ERROR_NET_MSG = "网络不给力，请重试一下！";
    public static final String ERROR_SERVER_MSG = "网络不给力，请重试一下！";
    public static final String ERROR_JSON_MSG = "操作失败! 数据格式问题~";

    public static final String DATABASE_NAME = "pddriver.db";

    /**
     * Each path starts and ends with a slash and nests under PATH_ROOT. A base directory can be
     * joined in front and a file name behind by plain concatenation, with no extra separator.
     */
    public static final String PATH_ROOT = "/pduser/";
    public static final String PATH_TEMP = "/pduser/temp/";
    public static final String PATH_IMAGE = "/pduser/image/";
    public static final String PATH_UPIMAGE = "/pduser/image/upimage/";


    /**
     * METHOD_ codes are distinct integers from 1001 up, but declaration order is not value order:
     * 1036 comes before 1035, and 1059 before 1058. The values 1065, 1066, 1084 and 1093 are not
     * declared, so check the value itself, not its position in the list, before adding a new code.
     */
    public static final int METHOD_REGISTER = 1001;//注册
    public static final int METHOD_CHECK_SYSTEM = 1002;//版本更新
    public static final int METHOD_LOGIN = 1003;//登陆

    public static final int METHOD_GET_PRICE = 1004;//获取监管价格
    public static final int METHOD_SEARCH_DRIVERS = 1005;//搜索代驾司机
    public static final int METHOD_SUBMIT_ORDER = 1006;//用户呼叫司机
    public static final int METHOD_UDP_DRIVER_REPLY = 1007;//接收司机回复
    public static final int METHOD_GET_DRIVER_INFO = 1008;//获取司机信息

    public static final int METHOD_UDP_DRIVER_LOCATION = 1009;//获取司机位置
    public static final int METHOD_END_ORDER = 1010;//用户终止该代驾呼叫
    public static final int METHOD_UDP_DRIVER_END_ORDER = 1011;//结束代驾行程

    public static final int METHOD_GET_1012 = 1012;

    public static final int METHOD_GET_1013 = 1013;

    public static final int METHOD_GET_SHOP_LIST = 1014;//获取服务列表


    public static final int METHOD_GET_SHOP_1015 = 1015;//获取店铺详情

    public static final int METHOD_SUBMIT_COMMENT_SHOP = 1016;//正式环境-用户给服务评价
    public static final int METHOD_PRAISE_SHOP = 1017;//正式环境-用户给点赞
    public static final int METHOD_GET_SHOP_APPOINT_ORDER = 1018;//用户获取服务预约列表
    public static final int METHOD_GET_COMMNET_SHOP = 1019;//用户获取评论服务
    public static final int METHOD_APPOINT_ORDER = 1020;//用户预约服务
    public static final int METHOD_EXCHANGE_SHOP_APPOINT_ORDER = 1021;//用户改约服务
    public static final int METHOD_GET_USER_INFO = 1022;//获取用户信息
    public static final int METHOD_MODIFY_USER_INFO = 1023;//修改用户信息

    public static final int METHOD_GET_PD_CAR_ORDER = 1024;//代驾司机获取离我最近的此时需要代驾车辆
    public static final int METHOD_GET_CODE_LOGIN = 1025;//获取验证码

    public static final int METHOD_SUBMIT_ORDER_APPOINT = 1026;//预约订单预下单

    public static final int METHOD_GET_PRICE_APPOINT = 1027;//获取预约的建议价格

    public static final int METHOD_UDP_DRIVER_ACCEPT_ORDER = 1028;//应邀成功 返回车行司机已应约
    public static final int METHOD_GET_ORDER_APPOINT = 1029;//获取预约订单的详情（从代驾和从我们家加油）

    public static final int METHOD_GET_TIME_LIST = 1030;//获取选择系统可配置时间

    public static final int METHOD_CANCEL_ORDER = 1031;//取消当前订单

    public static final int METHOD_END_ORDER_APPOINT = 1032;//结束代驾预约行程

    public static final int METHOD_GET_1033 = 1033;
    public static final int METHOD_GET_SEARCH_TYPE = 1034;//获取店铺类别

    public static final int METHOD_UPLOAD_MY_SHOP = 1036;//上传代驾司机个人门店信息
    public static final int METHOD_GET_MY_SHOP = 1035;//获取我的门店服务
    public static final int METHOD_GET_APPOINT_ORDER = 1037;//获取正在服务中的订单
    public static final int METHOD_ANSWER_APPOINT_ORDER = 1038;//店主接受或拒绝预约订单
    public static final int METHOD_GET_PAY_RECORD = 1039;//获取店铺收款记录

    public static final int METHOD_SHOP_APPLY = 1040;//一般门店申请
    public static final int METHOD_SUBMIT_MAGIC_ORDER = 1041;//魔力商家下单
    public static final int METHOD_SUBMIT_PAY_ORDER = 1042;//商家收款
    public static final int METHOD_GET_SALES_LIST = 1043;//获取魔力营销列表
    public static final int METHOD_ANSWER_SALES = 1044;//领取魔力营销
    public static final int METHOD_GET_AD_LIST = 1045;//获取广告列表
    public static final int METHOD_GET_1046 = 1046;


    public static final int METHOD_GET_COMMERCE_LINES_LIST = 1047;//获取商圈服务
    public static final int METHOD_GET_COMMERCE_CALE_DETAILS = 1048;//获取商圈商品详情
    public static final int METHOD_GET_COMMERCE_LINES_DETAILS = 1049;//获取商家报价
    public static final int METHOD_GET_COMMERCE_EVAL_LIST = 1050;//获取商圈商品评论列表
    public static final int METHOD_SUBMIT_SCRATCH_REBATE = 1051;//刮刮卡领取
    public static final int METHOD_GET_COMMERCE_REBATE = 1052;//刮刮卡列表
    public static final int METHOD_SUBMIT_1053 = 1053;//上传个推ClientID
    public static final int METHOD_GET_MY_EXPERIENCE = 1054;
    public static final int METHOD_SUBMIT_JS = 1055;//购物车结算

    public static final int METHOD_SUBMIT_ORDER_1056 = 1056;//引擎发布订单给车行

    public static final int METHOD_SUBMIT_COMMENT_ONLINE_ORDER = 1057;//对线上订单评论
    public static final int METHOD_SUBMIT_WAN_BUY = 1059;//提交惊喜不惊喜抢购
    public static final int METHOD_SUBMIT_COMMENT_COMMERCE = 1058;//商圈服务商品评论
    public static final int METHOD_GET_ONLINE_ORDER = 1060;//获取染布订单列表
    public static final int METHOD_GET_APPOINT_CAR_ORDER = 1061;//获取车行订单规格信息 门店
    public static final int METHOD_GET_MY_WALLET = 1062;//获取我的钱包信息
    public static final int METHOD_GET_WALLET_BILL = 1063;//获取钱包中银行卡账单交
    public static final int METHOD_SUBMIT_WITHDRAWALS_APPLY = 1064;//C端给予提现IOS
    public static final int METHOD_GET_AR_AD_RECORD = 1067;//大转盘获取广告记录ar
    public static final int METHOD_GET_AR_PRIZE_INFO = 1068;//大转盘领取奖品ar
    public static final int METHOD_GET_USE_AR_INFO = 1069;//大转盘使用说明ar

    public static final int METHOD_PUBLISH_AR_AD = 1070;//大转盘发布广告ar
    public static final int METHOD_GET_SEND_MONEY_INFO = 1071;//领取红包信息

    public static final int METHOD_GET_CUSTOMER_SERVICE = 1072;//获取客服电话

    public static final int METHOD_GET_CITY_LIST = 1073;//获取可使用的城市列表

    public static final int METHOD_GET_MY_SHOP_DETAIL = 1074;//引擎点击门店后获取店内服务列表

    public static final int METHOD_SUBMIT_1075 = 1075;//提交AR收集到的蝴蝶

    public static final int METHOD_SUBMIT_1076 = 1076;//提交订单

    public static final int METHOD_GET_1077 = 1077;//获取夜间增频，代驾司机获取后续行程接口
    public static final int METHOD_GET_1078 = 1078;//获取鲜品展示列表
    public static final int METHOD_GET_1079 = 1079;//获取省份和类别列表
    public static final int METHOD_GET_1080 = 1080;//获取用户当前的订单
    public static final int METHOD_SUBMIT_1081 = 1081;//获取夜间增频，提交Q注开票信息
    public static final int METHOD_APPOINT_1082 = 1082;//预约提交
    public static final int METHOD_SUBMIT_ORDER_1083 = 1083;//加入购物车

    public static final int METHOD_SUBMIT_ORDER_1085 = 1085;//删除购物车商品
    public static final int METHOD_SUBMIT_ORDER_1086 = 1086;//获取购物车列表

    /**
     * NetGet_1087 breaks the METHOD_ prefix used by every other request code, so a search for
     * METHOD_ alone misses it.
     */
    public static final int NetGet_1087 = 1087;//获取分享信息

    public static final int METHOD_GET_AD_1088 = 1088;
    public static final int METHOD_SUBMIT_1089 = 1089;//删除预约订单
    public static final int METHOD_SUBMIT_1090 = 1090;//店主核对预约订单的使用码
    public static final int METHOD_GET_1091 = 1091;//获取伴驾订单列表
    public static final int METHOD_SUBMIT_1092 = 1092;//城市拼车足迹提交

    /**
     * 1094 is the highest code declared. A new code must avoid every value above, including those
     * declared out of order.
     */
    public static final int METHOD_GET_1094 = 1094;
}
