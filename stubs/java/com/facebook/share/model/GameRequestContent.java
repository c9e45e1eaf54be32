// Stand-in for the Facebook SDK's game request (not the real SDK): a title and a message; the
// recipient filter is taken but not applied (the stand-in has no friend picker).
package com.facebook.share.model;

public class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    private final String title;
    private final String message;

    GameRequestContent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private String title;
        private String message;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(title, message);
        }
    }
}
