package com.rentara.healthapp.banshan.timplugin.helper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.TIMMessage;

import java.util.List;

/**
 * The custom IM message, sent as Gson JSON: a chat link (text, link) or a call signal (callType 1
 * audio or 2 video; action 0 request, 1 cancel, 2 reject, 3 no answer, 4 accept, 5 end, 6 busy).
 * The partner is the other side of a call and is not sent.
 */
public class CustomMessage {
    public String osType;
    public String text;
    public String link;
    public int version;
    public String callID;
    public int roomID;
    public int action;
    public int callType;
    public String requestUser;
    public String[] invited_list;
    public int duration;
    private String requestHospName;
    private String requestDeptName;
    private String requestUserName;
    private transient String partner;

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getRequestHospName() {
        return requestHospName;
    }

    public void setRequestHospName(String requestHospName) {
        this.requestHospName = requestHospName;
    }

    public String getRequestDeptName() {
        return requestDeptName;
    }

    public void setRequestDeptName(String requestDeptName) {
        this.requestDeptName = requestDeptName;
    }

    public String getRequestUserName() {
        return requestUserName;
    }

    public void setRequestUserName(String requestUserName) {
        this.requestUserName = requestUserName;
    }

    /**
     * The call signal among the messages, its partner being the sender; null when there is none.
     */
    public static CustomMessage convert2VideoCallData(List<TIMMessage> msgs) {
        for (TIMMessage msg : msgs) {
            if (!TIMMessage.CUSTOM.equals(msg.getType())) {
                continue;
            }
            try {
                CustomMessage data = new Gson().fromJson(msg.getContent(), CustomMessage.class);
                if (data != null && data.callType != 0) {
                    data.setPartner(msg.getSender());
                    return data;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
