/*
 * Carries one play session's rule bean, current webrtc mode, stream mode list and control info for
 * each mode, all read and written through plain accessors with no validation.
 */
package com.nortetec.base;

import android.text.TextUtils;

import com.nortetec.base.bean.AndroidRuleBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放信息，附带服务端下发的控制规则
 */
public class SWPlayInfo {
    // 控制规则
    public AndroidRuleBean androidRuleBean;
    // 当前 webrtc 模式：p2p、tcp、tcpP2P、quic-p2p、webrtc-quic
    private String webrtcMode;
    // 流模式列表
    private String[] streamModeList = new String[0];
    // 各模式的控制信息
    private final Map<String, String> controlInfos = new HashMap<>();

    public String getWebrtcMode() {
        return webrtcMode;
    }

    public void setWebrtcMode(String webrtcMode) {
        this.webrtcMode = webrtcMode;
    }

    public String[] getStreamModeList() {
        // Returns the stored array itself, so callers share it; it starts as an empty array rather
        // than null.
        return streamModeList;
    }

    public void setStreamModeList(String[] streamModeList) {
        this.streamModeList = streamModeList;
    }

    public void setControlInfo(String mode, String controlInfo) {
        controlInfos.put(mode, controlInfo);
    }

    /**
     * A mode that was never set (get gives null) and a mode mapped to an empty string both count
     * as invalid.
     */
    public boolean checkControlInfoIsValid(String mode) {
        return !TextUtils.isEmpty(controlInfos.get(mode));
    }
}
