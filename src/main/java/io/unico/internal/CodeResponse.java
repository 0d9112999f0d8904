package io.unico.internal;

import bb.c_2;

import org.jetbrains.annotations.Nullable;

public final class CodeResponse {

    @c_2("code")
    private final int code;

    @c_2("debug_info")
    @Nullable
    private final Long debugInfo;

    public CodeResponse(
            int code,
            @Nullable Long debugInfo
    ) {
        this.code = code;
        this.debugInfo = debugInfo;
    }

    public final int getCode() {
        return code;
    }
}
