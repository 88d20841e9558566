package games.damo.gamekit.android.utils

import android.net.Uri
import com.vk.api.sdk.internal.ApiCommand

/** The VK API command of a wall post with [text], the [photos] to attach and a link [url]; answers the post's id. */
class VKWallPostCommand(
    val text: String,
    val photos: ArrayList<Uri>,
    val url: String
) : ApiCommand<Int>()
