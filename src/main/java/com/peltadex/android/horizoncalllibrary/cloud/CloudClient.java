package com.peltadex.android.horizoncalllibrary.cloud;

/**
 * Type of MessagesActivity.cloudClient. Nothing in the app sets or reads that field, so it has no members.
 */
public class CloudClient {
}
