package com.dorvario.client.queue;

import com.dorvario.client.interfaces.OfflineRequestObjectInterface;
import com.dorvario.client.interfaces.UseCaseInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import io.objectbox.converter.PropertyConverter;

/**
 * A request stored in the offline queue: its use case's name and URL, its parameters, its tag and
 * the file sent with it ("" for none). When the queue sends it, it stands in for its use case.
 */
public class OfflineRequestObject implements OfflineRequestObjectInterface, UseCaseInterface {

    private long id;
    private String requestName;
    private String url;
    private String requestTag;
    /**
     * Stored by ParametersConverter as one JSON string.
     */
    private HashMap<String, String> parameters;
    /**
     * "" when no file is sent.
     */
    private String pathOfFileToUpload;

    /**
     * Used by the database to read stored requests.
     */
    public OfflineRequestObject() {
    }

    /**
     * Only the use case's name and URL are kept; its other settings are replaced by the fixed
     * values below.
     */
    public OfflineRequestObject(UseCaseInterface useCase, HashMap<String, String> parameters, String requestTag,
                                String pathOfFileToUpload) {
        this.requestName = useCase.getRequestName();
        this.url = useCase.getUrl();
        // The caller's map is kept, not copied, so later changes to it also change this request.
        this.parameters = parameters;
        this.requestTag = requestTag;
        this.pathOfFileToUpload = pathOfFileToUpload;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getRequestName() {
        return requestName;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getRequestTag() {
        return requestTag;
    }

    @Override
    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public String getPathOfFileToUpload() {
        return pathOfFileToUpload;
    }

    /**
     * A stored request is sent without a progress text.
     */
    @Override
    public int getLoadingMessage() {
        return 0;
    }

    /**
     * The token was added to the parameters before the request was stored.
     */
    @Override
    public boolean getNeedsAuthentication() {
        return false;
    }

    /**
     * A stored request is one that is sent from the queue.
     */
    @Override
    public boolean getLazySending() {
        return true;
    }

    @Override
    public boolean getShowOfflineMessage() {
        // A queued request is sent later, so no offline message is shown for it.
        return false;
    }

    @Override
    public String toString() {
        // url is left out.
        return "OfflineRequestObject{id=" + id + ", requestName=" + requestName + ", requestTag=" + requestTag
                + ", pathOfFileToUpload=" + pathOfFileToUpload + ", parameters=" + parameters + "}";
    }

    /**
     * Stores the parameters as one JSON object string.
     */
    public static class ParametersConverter implements PropertyConverter<HashMap<String, String>, String> {

        private static final Gson GSON = new Gson();

        @Override
        public HashMap<String, String> convertToEntityProperty(String databaseValue) {
            // A missing or empty stored value reads back as an empty map, never as null.
            if (databaseValue == null || databaseValue.isEmpty()) {
                return new HashMap<>();
            }
            // Every value must be a JSON string; other value types do not fit HashMap<String,
            // String>.
            return GSON.fromJson(databaseValue, new TypeToken<HashMap<String, String>>() {}.getType());
        }

        @Override
        public String convertToDatabaseValue(HashMap<String, String> entityProperty) {
            // A null map is stored as null and reads back as an empty map.
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }
}
