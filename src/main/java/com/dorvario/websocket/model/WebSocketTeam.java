package com.dorvario.websocket.model;

import org.json.JSONObject;

/**
 * A team as the sockets report it. The icon is the team photo as Base64 data, "" for none.
 */
public class WebSocketTeam {

    private int id;
    private String name;
    private String icon;
    private boolean visible;
    private boolean online;
    /**
     * The JSON the team was read from, or null when it was built from single values.
     */
    private JSONObject jsonObject;

    public WebSocketTeam(int id, String name, String icon, boolean visible, boolean online) {
        this(id, name, icon, visible, online, null);
    }

    /**
     * The JSON object is kept as given, so getJsonObject returns that same instance.
     */
    public WebSocketTeam(int id, String name, String icon, boolean visible, boolean online, JSONObject jsonObject) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.visible = visible;
        this.online = online;
        this.jsonObject = jsonObject;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the name and the icon can change after construction; the id, visibility and online
     * state are fixed.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Leaves out the icon, which can be a whole image.
     */
    @Override
    public String toString() {
        return "WebSocketTeam{id=" + id + ", name=" + name + ", visible=" + visible + ", online=" + online + "}";
    }
}
