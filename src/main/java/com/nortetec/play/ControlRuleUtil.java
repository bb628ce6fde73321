/*
 * Reads rule strings from the rule map of SWPlayInfo.androidRuleBean and turns them into integer
 * or boolean decisions: connection-mode fallback, whether encoding may be switched, an SDK version
 * limit, the encoder to use, and an evaluation-data flag. parseControlModeRule writes the stream
 * mode list as numeric codes, and getNextControlMode searches that list, so the first must run
 * before the second for the rule to take effect. Each method returns a fixed default (-1, 0 or
 * true) on null data, a missing key, an empty value or any exception, which is logged. Connection
 * rules are matched as exact comma-separated tokens; encode and version rules are matched as
 * substrings.
 */
package com.nortetec.play;

import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.bean.AndroidRuleBean;

import java.util.ArrayList;
import java.util.List;

public class ControlRuleUtil {

    private static final String TAG = "ControlRuleUtil";

    /**
     * 获取下一流模式
     *
     * @param data 传入数据源
     * @return 如果有下一个流模式供使用则返回相应流模式，如果没有合适的则返回-1
     */
    public static int getNextControlMode(SWPlayInfo data) {
        if (data == null) {
            return -1;
        }
        // -1 means there is no usable next mode.
        int resultMode = -1;

        try {
            // 检查包含数据有效性规则
            AndroidRuleBean ruleBean = data.androidRuleBean;
            // A list with one entry or none has no next mode; a null list throws inside the try
            // and also gives -1.
            if (ruleBean == null || !ruleBean.getRuleMap().containsKey("android_connection_mode")
                    || data.getStreamModeList().length <= 1) {
                return resultMode;
            }
            // 检查当前是何种模式，并取得其下一模式并返回
            String currentMode = "";
            // Maps the current mode name to the code that parseControlModeRule stores: p2p 1, tcp
            // 4, tcpP2P 2, quic-p2p 5, webrtc-quic 6. Any other name leaves "", which matches no
            // entry and gives -1.
            switch (data.getWebrtcMode()) {
                case "p2p":
                    currentMode = "1";
                    break;
                case "tcp":
                    currentMode = "4";
                    break;
                case "tcpP2P":
                    currentMode = "2";
                    break;
                case "quic-p2p":
                    currentMode = "5";
                    break;
                case "webrtc-quic":
                    currentMode = "6";
                    break;
            }
            // The returned values differ from the list codes: list code 4 returns 1, 1 returns 3,
            // 2 returns 4, while 5 and 6 map to themselves. Example: list ["1","4"] with mode p2p
            // matches at i=0; the next code is "4", so it returns 1 if tcp control info is valid.
            for (int i = 0; i < data.getStreamModeList().length; ++i) {
                if (TextUtils.equals(data.getStreamModeList()[i], currentMode)) {
                    // 此种模式不应处于末尾
                    if (i == data.getStreamModeList().length - 1) {
                        return resultMode;
                    } else {
                        // 取下一模式
                        String nextMode = data.getStreamModeList()[i + 1];
                        // If the next mode's control info is invalid, the result stays -1; later
                        // entries in the list are not tried.
                        if (!TextUtils.isEmpty(nextMode)) {
                            switch (nextMode) {
                                case "1":
                                    if (data.checkControlInfoIsValid("p2p")) {
                                        resultMode = 3;
                                    }
                                    break;
                                case "2":
                                    if (data.checkControlInfoIsValid("tcpP2P")) {
                                        resultMode = 4;
                                    }
                                    break;
                                case "5":
                                    if (data.checkControlInfoIsValid("quic-p2p")) {
                                        resultMode = 5;
                                    }
                                    break;
                                case "4":
                                    if (data.checkControlInfoIsValid("tcp")) {
                                        resultMode = 1;
                                    }
                                    break;
                                case "6":
                                    if (data.checkControlInfoIsValid("webrtc-quic")) {
                                        resultMode = 6;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SWLog.e(TAG, e);
        }

        return resultMode;
    }

    /**
     * 判定能否支持切换限权码流类型
     * 判定综合规则:
     * 1.规则里包含android_encode_mode配置信息
     * 2.android_encode_mode配置信息里包含h265时，需同时包含x264或hw264才可切换，否则不许切换
     * 3.android_encode_mode配置信息里不包含h265可任意切换编码类型.即android_encode_mode不存在或相关信息为空判定为可切换.
     *
     * @param data 传入请求结果
     * @return 支持切换 true 不支持切换 false
     */
    public static boolean isSupportSwitchEncodeMode(SWPlayInfo data) {
        if (data == null) {
            // Missing data, a missing rule or an empty rule all allow switching.
            return true;
        }
        try {
            if (data.androidRuleBean == null || !data.androidRuleBean.getRuleMap().containsKey("android_encode_mode")) {
                return true;
            }
            // 取得限权内容
            String infoContext = (String) data.androidRuleBean.getRuleMap().get("android_encode_mode");
            if (infoContext == null || TextUtils.isEmpty(infoContext)) {
                return true;
            }
            // Example: "h265,hw264" gives true, "h265" alone gives false, and "x264" with no h265
            // falls through to true.
            if (infoContext.contains("h265")) {
                return infoContext.contains("hw264") || infoContext.contains("x264");
            }
        } catch (Exception e) {
            SWLog.e(TAG, e);
        }
        return true;
    }

    /**
     * 解析流模式规则限权
     *
     * @param data 传入数据对象
     * @return 是否更新规则
     */
    public static int parseControlModeRule(SWPlayInfo data) {
        if (data == null) {
            return -1;
        }
        try {
            if (data.androidRuleBean == null || !data.androidRuleBean.getRuleMap().containsKey("android_connection_mode")) {
                return -1;
            }
            // 取得限权内容
            String infoContext = (String) data.androidRuleBean.getRuleMap().get("android_connection_mode");
            if (TextUtils.isEmpty(infoContext)) {
                return -1;
            }
            List<String> modes = new ArrayList<>();
            // 解析限权
            String[] modeList = infoContext.split(",");
            for (String mode : modeList) {
                if (TextUtils.equals(mode, "webrtc-p2p")) {
                    modes.add("1");
                } else if (TextUtils.equals(mode, "tcp-p2p")) {
                    modes.add("2");
                } else if (TextUtils.equals(mode, "control")) {
                    modes.add("4");
                } else if (TextUtils.equals(mode, "quic-p2p")) {
                    modes.add("5");
                } else if (TextUtils.equals(mode, "webrtc-quic")) {
                    modes.add("6");
                }
            }
            // The stored list is replaced only when at least one token is recognized, and 1
            // reports that update.
            if (!modes.isEmpty()) {
                data.setStreamModeList(modes.toArray(new String[0]));
                return 1;
            }
        } catch (Exception e) {
            SWLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * 解析特定版本规则
     *
     * @param data 传入数据对象
     * @return 命中返回明确的规范版本号
     */
    public static int parseControlVersionRule(SWPlayInfo data) {
        if (data == null) {
            // 0 means no version limit applies.
            return 0;
        }
        try {
            if (data.androidRuleBean == null || !data.androidRuleBean.getRuleMap().containsKey("android_sdkversion_limit")) {
                return 0;
            }
            // 取得限权内容
            String infoContext = (String) data.androidRuleBean.getRuleMap().get("android_sdkversion_limit");
            if (!TextUtils.isEmpty(infoContext)) {
                // Substring match, so any value containing 2.36.0 returns 20108.
                if (infoContext.contains("2.36.0")) {
                    return 20108;
                }
            }
        } catch (Exception e) {
            SWLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 解析针对特定机型编码消息头的规则
     *
     * @param data      传入数据对象
     * @param enumCodec 系统真实编码
     * @return 指定编码规则
     */
    public static int parseEncodeModeRule(SWPlayInfo data, int enumCodec) {
        if (data == null) {
            return -1;
        }
        try {
            if (data.androidRuleBean == null || !data.androidRuleBean.getRuleMap().containsKey("android_encode_mode")) {
                return -1;
            }
            // 取得限权规则
            String encodeInfo = (String) data.androidRuleBean.getRuleMap().get("android_encode_mode");
            if (TextUtils.isEmpty(encodeInfo)) {
                return -1;
            }
            // 取得并对比限权
            switch (enumCodec) {
                case 1:  // x264
                    if (encodeInfo.contains("x264")) {
                        return 1;
                    } else if (encodeInfo.contains("hw264")) {
                        return 2;
                    } else if (encodeInfo.contains("h265")) {
                        return 10;
                    }
                    break;
                case 2:  // hw264
                    if (encodeInfo.contains("hw264")) {
                        return 2;
                    } else if (encodeInfo.contains("x264")) {
                        return 1;
                    } else if (encodeInfo.contains("h265")) {
                        return 10;
                    }
                    break;
                case 10:  // h265
                    if (encodeInfo.contains("h265")) {
                        return 10;
                    } else if (encodeInfo.contains("hw264")) {
                        return 2;
                    } else if (encodeInfo.contains("x264")) {
                        return 1;
                    }
                    break;
                default:
                    // A codec value other than 1, 2 or 10 returns -1 without reading the rule.
                    return -1;
            }
        } catch (Exception e) {
            SWLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * Returns 1 or 0 only for a value that is exactly "1" or "0"; any other value, such as " 1" or
     * "true", gives -1, and a non-String value throws inside the try and also gives -1.
     */
    public static int parseEvaDataRule(SWPlayInfo data) {
        if (data == null) {
            return -1;
        }
        try {
            if (data.androidRuleBean == null || !data.androidRuleBean.getRuleMap().containsKey("android_enable_evadata")) {
                return -1;
            }
            // 取得限权规则
            String evaInfo = (String) data.androidRuleBean.getRuleMap().get("android_enable_evadata");
            if (TextUtils.equals(evaInfo,"1")){
                return 1;
            }else if (TextUtils.equals(evaInfo,"0")){
                return 0;
            }
        } catch (Exception e) {
            SWLog.e(TAG, e);
        }
        return -1;
    }
}
