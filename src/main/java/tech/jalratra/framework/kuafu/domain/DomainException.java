/*
 * Unchecked exception that carries only a message and no cause.
 */
package tech.jalratra.framework.kuafu.domain;

/**
 * 解析或注册Domain类失败时抛出的异常
 */
public class DomainException extends RuntimeException {
    public DomainException(final String msg) {
        super(msg);
    }
}
