// Stand-in for Play services' App Indexing Action (Play services are not served here).
package com.google.android.gms.appindexing;

public final class Action {
    public static final class Builder {
        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String status) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
