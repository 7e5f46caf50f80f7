/*
 * Immutable holder whose fields are set once in the constructor and read through getters.
 */
package com.snowfish.cn.ganga.helper;

/** Stand-in for the channel SDK's signed-in user: the fields that the project reads. */
public class SFOnlineUser {
    private final long id;
    private final String channelId, channelUserId, userName, productCode, token;

    public SFOnlineUser(long id, String channelId, String channelUserId, String userName,
                        String productCode, String token) {
        this.id = id;
        this.channelId = channelId;
        this.channelUserId = channelUserId;
        this.userName = userName;
        this.productCode = productCode;
        this.token = token;
    }

    public long getId() { return id; }
    public String getChannelId() { return channelId; }
    public String getChannelUserId() { return channelUserId; }
    public String getUserName() { return userName; }
    public String getProductCode() { return productCode; }
    public String getToken() { return token; }
}
