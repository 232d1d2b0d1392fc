package dallevan;

/**
 * Message Backend
 */
public interface MsgBackend {
    /**
     * 创建消息
     *
     * @param msg 消息
     */
    long createMessage(byte[] msg);

    /**
     * 删除消息
     */
    boolean deleteMsg(String key);

    /**
     * 查询消息
     */
    byte[] queryMsg(long offset);
}
