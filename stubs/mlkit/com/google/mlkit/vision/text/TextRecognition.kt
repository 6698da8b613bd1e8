// Stand-in for ML Kit text recognition: the served library runs only on a device. This one hands the
// image to Debian's tesseract-ocr (`tesseract FILE stdout`) off the main thread and returns its text as
// blocks (paragraphs) of lines; listeners run on the main thread, as with ML Kit.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import kotlin.concurrent.thread

object TextRecognition {
    fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}

class TextRecognizer {
    fun process(image: InputImage): Task<Text> {
        val source = TaskCompletionSource<Text>()
        thread {
            val file = File.createTempFile("ocr", ".img", image.context.cacheDir)
            try {
                image.context.contentResolver.openInputStream(image.uri)!!.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                val process = ProcessBuilder("tesseract", file.path, "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start()
                val output = process.inputStream.bufferedReader().readText()
                check(process.waitFor() == 0) { "tesseract failed" }
                source.setResult(Text(output))
            } catch (e: Exception) {
                source.setException(e)
            } finally {
                file.delete()
            }
        }
        return source.task
    }

    /** Nothing to release here: each recognition's thread and process end with it. */
    fun close() {}
}

class Text(val text: String) {
    val textBlocks: List<TextBlock> = text.split(Regex("\\n\\s*\\n"))
        .map { block -> TextBlock(block.lines().filter { it.isNotBlank() }.map { Line(it) }) }
        .filter { it.lines.isNotEmpty() }

    class TextBlock(val lines: List<Line>)

    class Line(val text: String)
}
