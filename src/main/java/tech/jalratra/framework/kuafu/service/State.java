package tech.jalratra.framework.kuafu.service;

/**
 * Outcome carried by a Result; these are the only three states.
 */
public enum  State {

    SUCCESS,// 成功
    FAIL,// 失败
    WARN;// 警告
}
