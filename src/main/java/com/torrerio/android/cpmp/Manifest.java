package com.torrerio.android.cpmp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated from the manifest, so edits are lost on the next build.
     */
    public static final class permission {
        /**
         * Permission required to use baidu location services
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
