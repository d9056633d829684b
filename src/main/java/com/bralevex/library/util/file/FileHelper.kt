/*
 * Deletes one file and returns whether the deletion succeeded.
 */
package com.bralevex.library.util.file

import java.io.File

object FileHelper {
    fun deleteFile(file: File) = file.delete()
}
