package dev.bridenex

/** One entry of the server's model manifest: the model's name and the SHA-1 of its file. */
data class BpModelInfo(val name: String = "", val sha1: String = "")
