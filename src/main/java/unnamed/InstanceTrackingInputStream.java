package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * <p>用实例唯一标识标记其抛出的 IOException 的输入流。</p>
 */
public class InstanceTrackingInputStream extends ForwardingInputStream {

    // 每个实例的唯一标识符，抛出异常时附带，用于判断异常是否来自该实例。
    private final Serializable instanceId = UUID.randomUUID();

    /**
     * 构造一个 InstanceTrackingInputStream 实例
     *
     * @param stream 被包装的输入流
     */
    public InstanceTrackingInputStream(InputStream stream) {
        super(stream);
    }

    /**
     * 判断异常是否带有本实例的标记
     *
     * @param throwable t
     * @return boolean
     */
    public boolean isOwnException(Throwable throwable) {
        // instanceId is a fresh random UUID per instance, so two wrappers around the same stream
        // can still tell their exceptions apart.
        return WrappedIOException.matches(throwable, instanceId);
    }

    /**
     * 若异常带有本实例的标记，则重新抛出
     *
     * @param throwable t
     * @throws IOException e
     */
    public void tagException(Throwable throwable) throws IOException {
        WrappedIOException.rethrowIfMatches(throwable, instanceId);
    }

    /**
     * 用本实例的标识包装异常后抛出
     *
     * @param ioe 生成的初始异常
     * @throws WrappedIOException 带标记的异常
     */
    @Override
    protected void handleIoError(IOException ioe) throws WrappedIOException {
        // 标记实例
        throw new WrappedIOException(ioe, instanceId);
    }
}
