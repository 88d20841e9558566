// Stand-in for the VK SDK's internal.ApiCommand (not served here): the type of a VK API command handed to VK.execute
// (the SDK's VKWallPostCommand extends it). No VK API can be reached here, so the stand-in VK never runs a command.
package com.vk.api.sdk.internal;

public abstract class ApiCommand<Response> {
}
