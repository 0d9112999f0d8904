/*
 * Builds the user-facing texts of the selfie flow, each held as a CodeMessage pairing a string
 * resource id with its display text. The constructor stores a text configuration and a Context,
 * then initTexts loads every default from Android resources. Wherever the matching configuration
 * field is non-null, that configured string replaces the default. getText later finds a text by
 * resource id by scanning the public CodeMessage fields through reflection, and falls back to the
 * raw resource. initTexts reads both context and textConfig, so both must be assigned before it
 * runs, as the constructor does.
 */
package br.com.evladex.sdk.android.selfielib;

import android.content.Context;

import br.com.evladex.sdk.android.selfielib.models.ConfiguracaoTexto;

import java.lang.reflect.Field;
import java.util.Objects;

public class SelfieTexts {

    /**
     * Resolves resource ids for createText and for getText's fallback. It must be non-null before
     * initTexts runs, or the first createText call throws.
     */
    public Context context;
    /**
     * Holds caller overrides and is never null after construction, because the constructor
     * substitutes a fresh ConfiguracaoTexto. Any of its fields left null keeps the resource
     * default.
     */
    public ConfiguracaoTexto textConfig;

    /**
     * Error messages. Each field's code is the resource id it was loaded from, and that id is what
     * getText matches against.
     */
    public CodeMessage erroCaptura;
    public CodeMessage erroConectarServidor;
    public CodeMessage erroValidarChave;
    public CodeMessage baixaLuminosidade;
    public CodeMessage deviceRooted;
    public CodeMessage deviceEmulated;
    public CodeMessage usuarioCancelouAcao;
    public CodeMessage liberarCamera;
    public CodeMessage erroServidor;
    public CodeMessage erroProcesso;
    public CodeMessage tokenExpired;
    public CodeMessage accelerometerError;

    /**
     * Texts loaded from the access-denied title, subtitle and action-button resources.
     */
    public CodeMessage acessoNegadoTitle;
    public CodeMessage acessoNegadoSubtitle;
    public CodeMessage acessoNegadoBotaoAcao;

    /**
     * Texts loaded from the capture-error title, subtitle, retry-button and exit-button resources.
     */
    public CodeMessage capturaTitle;
    public CodeMessage capturaSubtitle;
    public CodeMessage capturaBotaoTentarNovamente;
    public CodeMessage capturaBotaoSairProcesso;

    /**
     * Prompt texts, each loaded from the resource whose name matches the field.
     */
    public CodeMessage posicioneAparelhoVertical;
    public CodeMessage centralizeRosto;
    public CodeMessage aguardeInstante;
    public CodeMessage aguardandoRosto;
    public CodeMessage fiqueSozinho;
    public CodeMessage alinheRosto;
    public CodeMessage aproximeAparelho;
    public CodeMessage afasteAparelho;
    public CodeMessage mantenhaOlhosAbertos;

    /**
     * Labels for the front and rear camera and the loading text, handled exactly like the fields
     * above.
     */
    public CodeMessage cameraFrontal;
    public CodeMessage cameraTraseira;
    public CodeMessage loadingText;

    public CodeMessage uploadImageSubtitleOne;
    public CodeMessage uploadImageSubtitleTwo;

    /**
     * Works in two passes. The first pass creates every CodeMessage from resources via createText.
     * The second overwrites only the message, never the code, with the configured text when
     * present. The passes must stay in this order, because the second dereferences each field the
     * first created and would throw on a null one.
     */
    public final void initTexts() {

        // For example, erroCaptura gets code R.string.evladex_selfie_erro_selfie_captura and that
        // resource's text. It keeps that text unless the matching configuration field is set
        // below.
        erroCaptura = createText(R.string.evladex_selfie_erro_selfie_captura);
        erroConectarServidor = createText(R.string.evladex_selfie_erro_ao_conectar_no_servidor);
        erroValidarChave = createText(R.string.evladex_selfie_erro_ao_validar_chave);
        baixaLuminosidade = createText(R.string.evladex_selfie_erro_baixa_luminosidade);
        deviceRooted = createText(R.string.evladex_selfie_erro_device_rooted);
        deviceEmulated = createText(R.string.evladex_selfie_erro_device_emulated);
        usuarioCancelouAcao = createText(R.string.evladex_selfie_erro_usuario_cancelou_acao);
        liberarCamera = createText(R.string.evladex_selfie_erro_liberar_camera);
        erroServidor = createText(R.string.evladex_selfie_erro_servidor);
        erroProcesso = createText(R.string.evladex_selfie_erro_processo);
        tokenExpired = createText(R.string.evladex_selfie_erro_token_expired);
        accelerometerError = createText(R.string.evladex_selfie_erro_accelerometer);

        acessoNegadoTitle = createText(R.string.evladex_selfie_erro_acesso_negado_title);
        // This is the same resource id as SelfieErrorCode.ERRO_CAMERA. So getText with that code's
        // messageResId returns this field's message, including any configured override.
        acessoNegadoSubtitle = createText(R.string.evladex_selfie_erro_acesso_negado_subtitle);
        acessoNegadoBotaoAcao = createText(R.string.evladex_selfie_erro_acesso_negado_botao_de_acao);

        capturaTitle = createText(R.string.evladex_selfie_erro_captura_title);
        capturaSubtitle = createText(R.string.evladex_selfie_erro_captura_subtitle);
        capturaBotaoTentarNovamente = createText(R.string.evladex_selfie_erro_captura_botao_tentar_novamente);
        capturaBotaoSairProcesso = createText(R.string.evladex_selfie_erro_captura_botao_sair_do_processo);

        posicioneAparelhoVertical = createText(R.string.evladex_selfie_posicione_o_aparelho_na_vertical);
        centralizeRosto = createText(R.string.evladex_selfie_centralize_o_rosto);
        aguardeInstante = createText(R.string.evladex_selfie_aguarde_um_instante);
        aguardandoRosto = createText(R.string.evladex_selfie_aguardando_o_rosto);
        fiqueSozinho = createText(R.string.evladex_selfie_fique_sozinho);
        alinheRosto = createText(R.string.evladex_selfie_alinhe_o_rosto);
        aproximeAparelho = createText(R.string.evladex_selfie_aproxime_o_aparelho);
        afasteAparelho = createText(R.string.evladex_selfie_afaste_o_aparelho);
        mantenhaOlhosAbertos = createText(R.string.evladex_selfie_mantenha_os_olhos_abertos);
        cameraFrontal = createText(R.string.evladex_selfie_camera_frontal);
        cameraTraseira = createText(R.string.evladex_selfie_camera_traseira);
        loadingText = createText(R.string.evladex_selfie_loading);

        uploadImageSubtitleOne = createText(R.string.evladex_selfie_upload_image_subtitle_one);
        uploadImageSubtitleTwo = createText(R.string.evladex_selfie_upload_image_subtitle_two);

        // Only null counts as unset here. An empty string in the configuration replaces the
        // default and would show blank text.
        erroCaptura.message = (textConfig.evladex_selfie_erro_selfie_captura != null) ? textConfig.evladex_selfie_erro_selfie_captura : erroCaptura.message;
        erroConectarServidor.message = (textConfig.evladex_selfie_erro_ao_conectar_no_servidor != null) ? textConfig.evladex_selfie_erro_ao_conectar_no_servidor : erroConectarServidor.message;
        erroValidarChave.message = (textConfig.evladex_selfie_erro_ao_validar_chave != null) ? textConfig.evladex_selfie_erro_ao_validar_chave : erroValidarChave.message;
        baixaLuminosidade.message = (textConfig.evladex_selfie_erro_baixa_luminosidade != null) ? textConfig.evladex_selfie_erro_baixa_luminosidade : baixaLuminosidade.message;
        deviceRooted.message = (textConfig.evladex_selfie_erro_device_rooted != null) ? textConfig.evladex_selfie_erro_device_rooted : deviceRooted.message;
        deviceEmulated.message = (textConfig.evladex_selfie_erro_device_emulated != null) ? textConfig.evladex_selfie_erro_device_emulated : deviceEmulated.message;
        usuarioCancelouAcao.message = (textConfig.evladex_selfie_erro_usuario_cancelou_acao != null) ? textConfig.evladex_selfie_erro_usuario_cancelou_acao : usuarioCancelouAcao.message;
        liberarCamera.message = (textConfig.evladex_selfie_erro_liberar_camera != null) ? textConfig.evladex_selfie_erro_liberar_camera : liberarCamera.message;
        erroServidor.message = (textConfig.evladex_selfie_erro_servidor != null) ? textConfig.evladex_selfie_erro_servidor : erroServidor.message;
        erroProcesso.message = (textConfig.evladex_selfie_erro_processo != null) ? textConfig.evladex_selfie_erro_processo : erroProcesso.message;
        tokenExpired.message = (textConfig.evladex_selfie_erro_token_expired != null) ? textConfig.evladex_selfie_erro_token_expired : tokenExpired.message;
        accelerometerError.message = (textConfig.evladex_selfie_erro_accelerometer!= null) ? textConfig.evladex_selfie_erro_accelerometer: accelerometerError.message;

        acessoNegadoTitle.message = (textConfig.evladex_selfie_erro_acesso_negado_title != null) ? textConfig.evladex_selfie_erro_acesso_negado_title : acessoNegadoTitle.message;
        acessoNegadoSubtitle.message = (textConfig.evladex_selfie_erro_acesso_negado_subtitle != null) ? textConfig.evladex_selfie_erro_acesso_negado_subtitle : acessoNegadoSubtitle.message;
        acessoNegadoBotaoAcao.message = (textConfig.evladex_selfie_erro_acesso_negado_botao_de_acao != null) ? textConfig.evladex_selfie_erro_acesso_negado_botao_de_acao : acessoNegadoBotaoAcao.message;

        capturaTitle.message = (textConfig.evladex_selfie_erro_captura_title != null) ? textConfig.evladex_selfie_erro_captura_title : capturaTitle.message;
        capturaSubtitle.message = (textConfig.evladex_selfie_erro_captura_subtitle != null) ? textConfig.evladex_selfie_erro_captura_subtitle : capturaSubtitle.message;
        capturaBotaoTentarNovamente.message = (textConfig.evladex_selfie_erro_captura_botao_tentar_novamente != null) ? textConfig.evladex_selfie_erro_captura_botao_tentar_novamente : capturaBotaoTentarNovamente.message;
        capturaBotaoSairProcesso.message = (textConfig.evladex_selfie_erro_captura_botao_sair_do_processo != null) ? textConfig.evladex_selfie_erro_captura_botao_sair_do_processo : capturaBotaoSairProcesso.message;

        posicioneAparelhoVertical.message = (textConfig.evladex_selfie_posicione_o_aparelho_na_vertical != null) ? textConfig.evladex_selfie_posicione_o_aparelho_na_vertical : posicioneAparelhoVertical.message;
        centralizeRosto.message = (textConfig.evladex_selfie_centralize_o_rosto != null) ? textConfig.evladex_selfie_centralize_o_rosto : centralizeRosto.message;
        aguardeInstante.message = (textConfig.evladex_selfie_aguarde_um_instante != null) ? textConfig.evladex_selfie_aguarde_um_instante : aguardeInstante.message;
        aguardandoRosto.message = (textConfig.evladex_selfie_aguardando_o_rosto != null) ? textConfig.evladex_selfie_aguardando_o_rosto : aguardandoRosto.message;
        fiqueSozinho.message = (textConfig.evladex_selfie_fique_sozinho != null) ? textConfig.evladex_selfie_fique_sozinho : fiqueSozinho.message;
        alinheRosto.message = (textConfig.evladex_selfie_alinhe_o_rosto != null) ? textConfig.evladex_selfie_alinhe_o_rosto : alinheRosto.message;
        aproximeAparelho.message = (textConfig.evladex_selfie_aproxime_o_aparelho != null) ? textConfig.evladex_selfie_aproxime_o_aparelho : aproximeAparelho.message;
        afasteAparelho.message = (textConfig.evladex_selfie_afaste_o_aparelho != null) ? textConfig.evladex_selfie_afaste_o_aparelho : afasteAparelho.message;
        mantenhaOlhosAbertos.message = (textConfig.evladex_selfie_mantenha_os_olhos_abertos != null) ? textConfig.evladex_selfie_mantenha_os_olhos_abertos : mantenhaOlhosAbertos.message;
        cameraFrontal.message = (textConfig.evladex_selfie_camera_frontal != null) ? textConfig.evladex_selfie_camera_frontal : cameraFrontal.message;
        cameraTraseira.message = (textConfig.evladex_selfie_camera_traseira != null) ? textConfig.evladex_selfie_camera_traseira : cameraTraseira.message;
        loadingText.message = (textConfig.evladex_selfie_loading != null) ? textConfig.evladex_selfie_loading : loadingText.message;

        uploadImageSubtitleOne.message = (textConfig.evladex_selfie_upload_image_subtitle_one != null) ? textConfig.evladex_selfie_upload_image_subtitle_one : uploadImageSubtitleOne.message;
        uploadImageSubtitleTwo.message = (textConfig.evladex_selfie_upload_image_subtitle_two != null) ? textConfig.evladex_selfie_upload_image_subtitle_two : uploadImageSubtitleTwo.message;

    }

    /**
     * Pairs the resource id with its text as resolved through the current Context at call time.
     * The default therefore follows that Context's configuration when initTexts runs.
     */
    public final CodeMessage createText(int code) {
        return new CodeMessage(
                code, context.getString(code)
        );
    }

    /**
     * Returns the message of the public CodeMessage field whose code equals the id. All ids
     * assigned in initTexts are distinct, so at most one field can match.
     */
    public String getText(int codeResourceText) {
        // getFields also returns the context and textConfig fields. They fail the CodeMessage test
        // below and are skipped.
        for (Field field : SelfieTexts.class.getFields()) {
            try {
                Object object = field.get(this);
                // A null public field makes this throw NullPointerException. That exception leaves
                // getText, because only IllegalAccessException is caught.
                Objects.requireNonNull(object);
                if (object instanceof CodeMessage && ((CodeMessage)object).code == codeResourceText) {
                    return ((CodeMessage)object).message;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Ids with no matching field fall through to the plain resource. For example,
        // SelfieErrorCode.ERRO_URL's messageResId has no field here, so its text comes straight
        // from context and no override can apply.
        return context.getString(codeResourceText);
    }

    /**
     * The configuration may be null. The Context may not be, since initTexts resolves every
     * resource through it right away.
     */
    public SelfieTexts(ConfiguracaoTexto configTextos, Context context) {
        this.textConfig = configTextos != null ? configTextos : new ConfiguracaoTexto();
        this.context = context;
        initTexts();
    }
}
