package selfie

import br.com.evladex.sdk.android.selfielib.models.Erro
import br.com.evladex.sdk.android.selfielib.models.Selfie

object ResultMapper {

    fun toErrorMap(error: Erro): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()

        // Keys are English although the source fields are not; map readers depend on these keys.
        map["code"] = error.codigo
        map["description"] = error.descricao

        return map
    }

    fun toSelfieMap(result: Selfie): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        map["id"] = result.id
        map["base64"] = result.imagem

        return map
    }

}
