// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), needed by the
// ML Kit stand-in. That library is served: once the build takes it, this folder goes. Only the
// members that the code calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
