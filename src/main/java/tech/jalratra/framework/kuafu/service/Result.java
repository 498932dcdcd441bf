/*
 * Immutable outcome of a service call: a State, optional data and an optional message. The shorter
 * constructors set whichever parts they omit to null.
 */
package tech.jalratra.framework.kuafu.service;

/**
 * 业务处理结果：状态、数据和提示信息；通过getter序列化为JSON
 */
public class Result {

    private final State state;

    private final Object data;

    private final String msg;

    public Result(State state) {
        this(state, null, null);
    }

    public Result(State state, Object data) {
        this(state, data, null);
    }

    public Result(State state, String msg) {
        this(state, null, msg);
    }

    public Result(State state, Object data, String msg) {
        this.state = state;
        this.data = data;
        this.msg = msg;
    }

    public State getState() {
        return state;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * True when the state is FAIL.
     */
    public boolean isError() {
        // Only FAIL counts as an error; any other state, null included, gives false.
        return state == State.FAIL;
    }
}
