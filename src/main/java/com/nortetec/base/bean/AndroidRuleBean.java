/*
 * Wraps one final map; getRuleMap returns that live map, so callers add rules straight into it.
 */
package com.nortetec.base.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端下发的控制规则：规则名 -> 规则内容
 */
public class AndroidRuleBean {
    private final Map<String, Object> ruleMap = new HashMap<>();

    public Map<String, Object> getRuleMap() {
        return ruleMap;
    }
}
