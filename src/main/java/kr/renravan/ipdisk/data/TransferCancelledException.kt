/*
 * An IOException that signals a cancelled transfer and carries a localized message.
 */
package kr.renravan.ipdisk.data

import java.io.IOException

import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.ui.AppStrings

class TransferCancelledException : IOException(AppStrings.get(R.string.s_k_88ea6b))
