// Stand-in for the VK SDK's internal.ApiCommand (not served here): a VK API command handed to VK.execute (the SDK's
// VKWallPostCommand extends it), which VK.execute runs on a background thread with the signed-in user's access token.
package com.vk.api.sdk.internal;

public abstract class ApiCommand<Response> {
    public abstract Response onExecute(String accessToken) throws Exception;
}
