/*
 * Holds user-facing message texts as plain public String fields, one per message, with no
 * constructor, logic or validation. The class is Serializable, so an instance can pass through
 * Java serialization as a whole. @Keep stops code shrinking from stripping or renaming the class,
 * which keeps the field names as written.
 */
package br.com.evladex.sdk.android.selfielib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Representação da configuracao de textos
 */
@Keep
public class ConfiguracaoTexto implements Serializable {
    /**
     * Every field starts as null and nothing here fills it, so any reader has to cope with a
     * missing text.
     */
    public String evladex_selfie_mantenha_os_olhos_abertos;
    public String evladex_selfie_alinhe_o_rosto;
    public String evladex_selfie_posicione_o_aparelho_na_vertical;
    public String evladex_selfie_centralize_o_rosto;
    public String evladex_selfie_aproxime_o_aparelho;
    public String evladex_selfie_afaste_o_aparelho;
    public String evladex_selfie_camera_frontal;
    public String evladex_selfie_camera_traseira;
    public String evladex_selfie_aguarde_um_instante;
    public String evladex_selfie_erro_ao_conectar_no_servidor;
    public String evladex_selfie_erro_liberar_camera;
    public String evladex_selfie_erro_selfie_captura;
    public String evladex_selfie_erro_device_rooted;
    public String evladex_selfie_erro_device_emulated;
    /**
     * There are no setters or copies: any holder of the instance can overwrite a text directly at
     * any time.
     */
    public String evladex_selfie_erro_captura_title;
    public String evladex_selfie_erro_captura_subtitle;
    public String evladex_selfie_erro_captura_botao_sair_do_processo;
    public String evladex_selfie_erro_captura_botao_tentar_novamente;
    public String evladex_selfie_erro_acesso_negado_title;
    public String evladex_selfie_erro_acesso_negado_subtitle;
    public String evladex_selfie_erro_acesso_negado_botao_de_acao;
    public String evladex_selfie_erro_ao_validar_chave;
    public String evladex_selfie_erro_usuario_cancelou_acao;
    public String evladex_selfie_erro_baixa_luminosidade;
    public String evladex_selfie_erro_servidor;
    public String evladex_selfie_erro_token_expired;
    public String evladex_selfie_erro_processo;
    public String evladex_selfie_loading;
    public String evladex_selfie_aguardando_o_rosto;
    public String evladex_selfie_fique_sozinho;
    public String evladex_selfie_erro_accelerometer;
    public String evladex_selfie_upload_image_subtitle_one;
    public String evladex_selfie_upload_image_subtitle_two;

}
