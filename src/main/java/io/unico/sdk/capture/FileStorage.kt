package io.unico.sdk.capture

import android.content.Context

/** Lê e grava arquivos privados do aplicativo. */
internal class FileStorage(private val context: Context) {
  /**
   * Salva o conteúdo no arquivo.
   *
   * @param fileName O nome do arquivo.
   * @param content O conteúdo a ser salvo.
   */
  fun save(fileName: String, content: String) {
    try {
      val fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)
      fos.write(content.toByteArray())
      fos.close()
    } catch (exception: Exception) {
      exception.printStackTrace()
    }
  }

  /**
   * Lê o arquivo especificado.
   *
   * @param fileName O nome do arquivo para ler.
   * @return O conteúdo lido do arquivo ou `null` em caso de erro.
   */
  fun read(fileName: String): String? {
    try {
      val inputStream = context.openFileInput(fileName)
      return inputStream.bufferedReader().use { it.readText() }
    } catch (exception: Exception) {
      exception.printStackTrace()
    }

    return null
  }
}
