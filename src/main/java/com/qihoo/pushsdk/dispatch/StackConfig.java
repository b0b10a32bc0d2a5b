package com.qihoo.pushsdk.dispatch;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

/**
 * Process-wide holder of push timing and dispatch settings: connect, pong and bind/unbind ack
 * timeouts, the dispatcher cache lifetime and max retry, remote check intervals per network type,
 * and retry delays. Only appId and the three check intervals can be changed in place. The other
 * values keep their defaults unless an instance is rebuilt from a Parcel. writeToParcel and
 * CREATOR must handle the same 15 values in the same order: five longs, two Strings, one int, then
 * seven longs. DispatchEntry and DispatcherManager read these values from the instance returned by
 * getInstance.
 */
public class StackConfig implements Parcelable {

    /**
     * 连接超时
     */
    private long connectingTimeOut = 15 * DateUtils.SECOND_IN_MILLIS;
    /**
     * 心跳超时
     */
    private long pongTimeOut = 15 * DateUtils.SECOND_IN_MILLIS;
    /**
     * 绑定结果超时
     */
    private long bindAckTimeOut = 15 * DateUtils.SECOND_IN_MILLIS;
    /**
     * 解绑定结果超时
     */
    private long unBindAckTimeOut = 15 * DateUtils.SECOND_IN_MILLIS;


    /**
     * 推送配置更新周期
     */
    private long dispatcherConfigTimeOut = 24 * DateUtils.HOUR_IN_MILLIS;

    /**
     * appId
     */
    private String appId = "";
    /**
     * 用户类型
     */
    private String dispatcherUser = "";
    /**
     * 最大重试次数
     */
    private int dispatcherIPMaxRetry = 3;

    /**
     * wifi网络5分钟检测一次
     */
    private long wifiRemoteCheckTimeOut = 5 * 60 * DateUtils.SECOND_IN_MILLIS;
    /**
     * wap网络环境一分钟检测一次
     */
    private long wapRemoteCheckTimeOut = 1 * 60 * DateUtils.SECOND_IN_MILLIS;

    /**
     * 其他网络环境3分钟检测一次
     */
    private long otherRemoteCheckTimeOut = 3 * 60 * DateUtils.SECOND_IN_MILLIS;


    /**
     * 重试间隔第一次为2秒
     */
    private long firstRetryPendingTime = 2000;
    /**
     * 重试间隔第二次为10秒
     */
    private long secondRetryPendingTime = 10000;
    /**
     * 之后为15秒
     */
    private long moreRetryPendingTime = 15000;

    /**
     * 获取不到dispatcher地址下次检测间隔
     */
    private long mDispatcherFailedNextPending = 5 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Created on first use of getInstance. Instances rebuilt from a Parcel are separate objects
     * and do not replace this one.
     */
    private static StackConfig sInstance;

    public static StackConfig getInstance() {
        if (sInstance == null) {
            synchronized (StackConfig.class) {
                if (sInstance == null) {
                    sInstance = new StackConfig();
                }
            }
        }
        return sInstance;
    }

    public static final Creator<StackConfig> CREATOR = new Creator<StackConfig>() {
        @Override
        public StackConfig createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public StackConfig[] newArray(int size) {
            return createArray(size);
        }

        private StackConfig readFromParcel(Parcel source) {
            // Starts from the defaults of the private constructor and then overwrites every field.
            // The reads must keep the exact order of writeToParcel, or the values shift into the
            // wrong fields.
            StackConfig config = new StackConfig();
            config.connectingTimeOut = source.readLong();
            config.pongTimeOut = source.readLong();
            config.bindAckTimeOut = source.readLong();
            config.unBindAckTimeOut = source.readLong();
            config.dispatcherConfigTimeOut = source.readLong();
            config.appId = source.readString();
            config.dispatcherUser = source.readString();
            config.dispatcherIPMaxRetry = source.readInt();

            config.wifiRemoteCheckTimeOut = source.readLong();
            config.wapRemoteCheckTimeOut = source.readLong();
            config.otherRemoteCheckTimeOut = source.readLong();
            config.firstRetryPendingTime = source.readLong();
            config.secondRetryPendingTime = source.readLong();

            config.moreRetryPendingTime = source.readLong();
            config.mDispatcherFailedNextPending = source.readLong();
            return config;
        }

        private StackConfig[] createArray(int size) {
            return new StackConfig[size];
        }
    };


    /**
     * Private, so outside code can get instances only through getInstance or CREATOR.
     */
    private StackConfig() {

    }

    public long getConnectingTimeOut() {
        return connectingTimeOut;
    }


    public long getPongTimeOut() {
        return pongTimeOut;
    }


    public long getBindAckTimeOut() {
        return bindAckTimeOut;
    }


    public long getUnBindAckTimeOut() {
        return unBindAckTimeOut;
    }

    public long getFirstRetryPendingTime() {
        return firstRetryPendingTime;
    }

    public long getSecondRetryPendingTime() {
        return secondRetryPendingTime;
    }

    public long getMoreRetryPendingTime() {
        return moreRetryPendingTime;
    }

    public long getDispatcherFailedNextPending() {
        return mDispatcherFailedNextPending;
    }

    public long getDispatcherConfigTimeOut() {
        return dispatcherConfigTimeOut;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The app id goes into every dispatch request as appId or product, and also as the source. The
     * empty default leaves that parameter empty.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getDispatcherIPMaxRetry() {
        return dispatcherIPMaxRetry;
    }


    public long getWifiRemoteCheckTimeOut() {
        return wifiRemoteCheckTimeOut;
    }

    public void setWifiRemoteCheckTimeOut(long remoteCheckTimeOut) {
        this.wifiRemoteCheckTimeOut = remoteCheckTimeOut;
    }

    public long getWapRemoteCheckTimeOut() {
        return wapRemoteCheckTimeOut;
    }

    public void setWapRemoteCheckTimeOut(long remoteCheckTimeOut) {
        this.wapRemoteCheckTimeOut = remoteCheckTimeOut;
    }

    public long getOtherRemoteCheckTimeOut() {
        return otherRemoteCheckTimeOut;
    }

    public void setOtherRemoteCheckTimeOut(long remoteCheckTimeOut) {
        this.otherRemoteCheckTimeOut = remoteCheckTimeOut;
    }

    /**
     * There is no setter, so this stays "" unless it is read from a Parcel. An empty user leaves
     * &user= out of the request.
     */
    public String getDispatcherUser() {
        return dispatcherUser;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Builds a multi-line dump of every setting, meant for logging.
        builder.append("\n[====== Push StackConfig print begin ======]\n");
        final String NEXT_LINE = "\n";
        builder.append("connectingTimeOut:").append(connectingTimeOut).append(NEXT_LINE);
        builder.append("pongTimeOut:").append(pongTimeOut).append(NEXT_LINE);
        builder.append("bindAckTimeOut:").append(bindAckTimeOut).append(NEXT_LINE);
        builder.append("unBindAckTimeOut:").append(unBindAckTimeOut).append(NEXT_LINE);
        builder.append("dispatcherConfigTimeOut:").append(dispatcherConfigTimeOut).append(NEXT_LINE);
        builder.append("appId:").append(appId).append(NEXT_LINE);
        builder.append("dispatcherUser:").append(dispatcherUser).append(NEXT_LINE);
        builder.append("dispatcherIPMaxRetry:").append(dispatcherIPMaxRetry).append(NEXT_LINE);

        builder.append("wifiRemoteCheckTimeOut:").append(wifiRemoteCheckTimeOut).append(NEXT_LINE);
        builder.append("wapRemoteCheckTimeOut:").append(wapRemoteCheckTimeOut).append(NEXT_LINE);
        builder.append("otherRemoteCheckTimeOut:").append(otherRemoteCheckTimeOut).append(NEXT_LINE);
        builder.append("firstRetryPendingTime:").append(firstRetryPendingTime).append(NEXT_LINE);
        builder.append("secondRetryPendingTime:").append(secondRetryPendingTime).append(NEXT_LINE);
        builder.append("moreRetryPendingTime:").append(moreRetryPendingTime).append(NEXT_LINE);
        builder.append("mDispatcherFailedNextPending:").append(mDispatcherFailedNextPending).append(NEXT_LINE);

        builder.append("[====== Push StackConfig print end ======]\n");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel: five longs, appId, dispatcherUser, the
        // max-retry int, then seven longs.
        dest.writeLong(connectingTimeOut);
        dest.writeLong(pongTimeOut);
        dest.writeLong(bindAckTimeOut);
        dest.writeLong(unBindAckTimeOut);
        dest.writeLong(dispatcherConfigTimeOut);
        dest.writeString(appId);
        dest.writeString(dispatcherUser);
        dest.writeInt(dispatcherIPMaxRetry);

        dest.writeLong(wifiRemoteCheckTimeOut);
        dest.writeLong(wapRemoteCheckTimeOut);
        dest.writeLong(otherRemoteCheckTimeOut);
        dest.writeLong(firstRetryPendingTime);
        dest.writeLong(secondRetryPendingTime);

        dest.writeLong(moreRetryPendingTime);
        dest.writeLong(mDispatcherFailedNextPending);
    }

}
