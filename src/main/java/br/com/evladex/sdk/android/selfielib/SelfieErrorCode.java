/*
 * Enumerates the numeric result codes the SDK reports. Each code is paired with the string
 * resource holding its default message, and two success codes sit among the errors.
 */
package br.com.evladex.sdk.android.selfielib;

public enum SelfieErrorCode {

    ERRO_CAPTURA_SELFIE(1, R.string.evladex_selfie_erro_selfie_captura),
    ERRO_NO_CONECTAR_NO_SERVIDOR(2, R.string.evladex_selfie_erro_ao_conectar_no_servidor),
    ERRO_VALIDAR_CHAVE(5, R.string.evladex_selfie_erro_ao_validar_chave),
    ERRO_BAIXA_LUMINOSIDADE(6, R.string.evladex_selfie_erro_baixa_luminosidade),
    ERRO_DEVICE_ROOTED(8, R.string.evladex_selfie_erro_device_rooted),
    ERRO_USUARIO_CANCELOU_ACAO(9, R.string.evladex_selfie_erro_usuario_cancelou_acao),
    /**
     * ERRO_CAMERA reuses the access-denied subtitle resource rather than a message of its own.
     */
    ERRO_CAMERA(11, R.string.evladex_selfie_erro_acesso_negado_subtitle),
    ERRO_SERVIDOR(13, R.string.evladex_selfie_erro_servidor),
    ERRO_PROCESSO(14, R.string.evladex_selfie_erro_processo),
    SUCESSO_CAPTURA_IMAGEM(19, R.string.evladex_selfie_sucesso_foto_valida),
    ERRO_TOKEN_EXPIRED(26, R.string.evladex_selfie_erro_token_expired),
    ERRO_DEVICE_EMULATED(27, R.string.evladex_selfie_erro_device_emulated),
    ERRO_ACCELEROMETER(28, R.string.evladex_selfie_erro_accelerometer),

    /**
     * Declaration order does not follow code order, because the constants below carry lower codes
     * than several above. Neither ordinal() nor values() order can stand in for code.
     */
    SUCESSO_SELFIE_FOTO_VALIDA(10, R.string.evladex_selfie_sucesso_selfie_foto_valida),
    ERRO_RECURSO_NAO_ENCONTRADO(7, R.string.evladex_selfie_erro_recurso_nao_encontrado),
    ERRO_URL(12, R.string.evladex_selfie_erro_url_invalida),
    ERRO_REMOVER_MASCARA(3, R.string.evladex_selfie_erro_selfie_remover_mascara),
    ERRO_REMOVER_OCULOS(4, R.string.evladex_selfie_erro_selfie_remover_oculos);

    public int code;
    public int messageResId;

    SelfieErrorCode(int code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    /**
     * Builds an ErrorData from the code and the resource id with an empty third argument. No text
     * is resolved here, so any configured override in SelfieTexts is not applied.
     */
    public ErrorData toMessage() {
        return new ErrorData(code, messageResId, "");
    }
}
