package io.unico.sdk.capture

/** A stored capture record whose fields are read by their [RecordKey] names; [enforcePermission] reports them. */
interface StoredRecord {
    fun onErrorAcessoBio(key: String): Any?
}
