package com.dorvario.websocket.model;

import java.util.ArrayList;

/**
 * A chat room as the chat socket reports it: its name, its token and the ids of its member teams
 * (0 is the operator).
 */
public class WebSocketChatroom {

    private String chatName;
    private String chatToken;
    private boolean chatOnline;
    private ArrayList<Integer> chatMember;

    /**
     * The member list is kept as given, not copied, so later changes made through the caller's
     * reference show here too.
     */
    public WebSocketChatroom(String chatName, String chatToken, boolean chatOnline, ArrayList<Integer> chatMember) {
        this.chatName = chatName;
        this.chatToken = chatToken;
        this.chatOnline = chatOnline;
        this.chatMember = chatMember;
    }

    public String getChatName() {
        return chatName;
    }

    public String getChatToken() {
        return chatToken;
    }

    public boolean isChatOnline() {
        return chatOnline;
    }

    /**
     * May be null, as for the placeholder room shown when there is none.
     */
    public ArrayList<Integer> getChatMember() {
        return chatMember;
    }
}
