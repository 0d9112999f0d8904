@file:JvmName("DocumentCaptureGuide")

package io.unico.sdk.capture

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.types.DocumentType

/**
 * Shows the frame matching the given document type
 * @param imageView View that displays the frame
 * @param documentType Document type whose frame is shown
 * @return The frame drawable, or 0 if the document type has none
 */
fun setFrameImage(imageView: ImageView, documentType: Int): Int {
    return when (documentType) {
        // RG Frente
        DocumentType.RG_FRENTE.id -> {
            R.drawable.frame_rg_frente.also { imageView.setImageResource(it) }
        }
        // RG Verso
        DocumentType.RG_VERSO.id -> {
            R.drawable.frame_rg_verso.also { imageView.setImageResource(it) }
        }
        // CNH
        DocumentType.CNH.id -> {
            R.drawable.frame_cnh.also { imageView.setImageResource(it) }
        }
        // CNH Frente
        DocumentType.CNH_FRENTE.id -> {
            R.drawable.frame_cnh_frente.also { imageView.setImageResource(it) }
        }
        // CNH Verso
        DocumentType.CNH_VERSO.id -> {
            R.drawable.frame_cnh_verso.also { imageView.setImageResource(it) }
        }
        // CPF
        DocumentType.CPF.id -> {
            R.drawable.frame_cpf.also { imageView.setImageResource(it) }
        }
        // Default value if there is no knwon or expected document
        else -> {
            0
        }
    }.also {
        imageView.visibility = View.VISIBLE
    }
}
/**
 * Override the instruction text. It's possible to override the given text with a custom one if provided
 * @param instructionText Instructions to be set with the given document type
 * @param documentType Document type for preset instructions
 * @param customText Custom instruction text
 */
fun setInstructionText(instructionText: TextView, documentType: Int, customText: String?) {
    when (documentType) {
        // RG Frente
        DocumentType.RG_FRENTE.id -> {
            instructionText.setText(R.string.str_centralize_rg_frente)
        }
        // RG Verso
        DocumentType.RG_VERSO.id -> {
            instructionText.setText(R.string.str_centralize_rg_verso)
        }
        // CNH
        DocumentType.CNH.id -> {
            instructionText.setText(R.string.str_centralize_cnh)
        }
        // CNH Frente
        DocumentType.CNH_FRENTE.id -> {
            instructionText.setText(R.string.str_centralize_cnh_frente)
        }
        // CNH Verso
        DocumentType.CNH_VERSO.id -> {
            instructionText.setText(R.string.str_centralize_cnh_verso)
        }
        // CPF
        DocumentType.CPF.id -> {
            instructionText.setText(R.string.str_centralize_cpf)
        }
        DocumentType.NONE.id -> {
            instructionText.setText(R.string.str_generic_type)
        }
    }
    if (!customText.isNullOrEmpty()) instructionText.text = customText
}
