package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface CaptureListener
{
  public abstract void onError(int code, @NotNull String message);

  public abstract void onComplete(@NotNull CaptureCompletion paramOnComplete);
  
  public abstract void onSuccess(@NotNull CaptureSuccess paramOnSuccess);
  
  public abstract void onFailure(@NotNull CaptureError paramOnFailure, @NotNull Function0<Unit> paramOnStopped);
  
  public abstract void onException(@NotNull CaptureError paramResumeWithException);
}
