package games.damo.gamekit.android.utils

import android.net.Uri
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.vk.api.sdk.internal.ApiCommand
import games.damo.gamekit.entities.JSON
import games.damo.gamekit.entities.content
import games.damo.gamekit.entities.getObjectOrNull
import games.damo.gamekit.entities.int
import games.damo.gamekit.globals.Globals
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/** The VK API command of a wall post with [text], the [photos] to attach and a link [url]; answers the post's id. */
class VKWallPostCommand(
    val text: String,
    val photos: ArrayList<Uri>,
    val url: String
) : ApiCommand<Int>() {

    /** Uploads each photo (a file path or file Uri) for the wall, then posts on the wall of the user of [accessToken]. */
    override fun onExecute(accessToken: String): Int {
        val files = photos.map { File(it.path ?: "").apply { if (!isFile) throw FileNotFoundException("$path: no such file") } }
        val attachments = files.map { file ->
            val uploadUrl = call("photos.getWallUploadServer", accessToken).jsonObject.getValue("upload_url").content
            val uploaded = Fuel.upload(uploadUrl).add(FileDataPart(file, name = "photo")).responseString().third.get()
            val params = JSON.stableJSON.parseJson(uploaded).jsonObject.map { (key, value) -> key to value.content }
            val photo = call("photos.saveWallPhoto", accessToken, *params.toTypedArray()).jsonArray[0].jsonObject
            "photo${photo.getValue("owner_id").content}_${photo.getValue("id").content}"
        } + listOf(url).filter { it.isNotEmpty() }
        val post = call("wall.post", accessToken, "message" to text, "attachments" to attachments.joinToString(","))
        return post.jsonObject.getValue("post_id").int
    }

    /** A method of VK's API (at its host setting): its "response", or its "error" thrown. */
    private fun call(method: String, accessToken: String, vararg params: Pair<String, String>): JsonElement {
        val answer = JSON.stableJSON.parseJson(
            Fuel.post("https://${Globals.environmentVariables.vkApiHost}/method/$method",
                listOf("access_token" to accessToken, "v" to "5.131", *params)).responseString().third.get()
        )
        answer.getObjectOrNull("error")?.let { throw IOException(it.getValue("error_msg").content) }
        return answer.jsonObject.getValue("response")
    }
}
