package com.pridalio.android.gamebase.purchase.toastiap.converter

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.data.PurchasableResult
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapResult

import org.json.JSONObject

/**
 * 결제 상품 seq를 Long 타입으로 변환합니다.
 *
 * @receiver 결제 상품 seq
 * @return 변환된 결제 상품 seq, 변환 실패 시 Long 타입의 -1을 반환합니다.
 */
internal fun String.toItemSeq(): Long = toLongOrNull() ?: -1

/**
 * Gamebase productId를 추출합니다.
 *
 * @param gamebasePayload 게임베이스 페이로드
 * @return Gamebase productId
 */
internal fun parseGamebaseProductId(gamebasePayload: String?): String? {
    // Null, empty or unparsable payloads, a missing key, or a failed read all give null rather
    // than throwing.
    if (gamebasePayload.isNullOrEmpty()) {
        return null
    }

    // A malformed payload falls back to an empty object, so it reaches the missing-key branch.
    val json = try {
        JSONObject(gamebasePayload)
    } catch (e: Exception) {
        JSONObject()
    }

    return if (json.has("gamebaseProductId")) {
        try {
            json.getString("gamebaseProductId")
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
}

/**
 * [ToastGbIapProduct]를 [PurchasableItem]로 변환합니다.
 *
 * @receiver IAP 토스트 상품
 * @return 구매 가능한 상품
 */
internal fun ToastGbIapProduct.toPurchasableItem(): PurchasableItem {
    return PurchasableItem().apply {
        // A non-numeric or out-of-range seq becomes -1, e.g. "42" gives 42 and "abc" gives -1.
        itemSeq = productSeq.toItemSeq()
        price = this@toPurchasableItem.price
        currency = this@toPurchasableItem.currency
        itemName = this@toPurchasableItem.productName
        marketItemId = this@toPurchasableItem.productId
        productType = this@toPurchasableItem.productType
        isActive = this@toPurchasableItem.isActive
        localizedPrice = this@toPurchasableItem.localizedPrice
        localizedTitle = this@toPurchasableItem.localizedTitle
        localizedDescription = this@toPurchasableItem.localizedDescription
    }
}

/**
 * [ToastGbIapPurchase]를 [PurchasableReceipt]로 변환합니다.
 *
 * @receiver IAP 토스트 결제 내역
 * @return 구매 가능한 주문정보
 */
internal fun ToastGbIapPurchase.toPurchasableReceipt(): PurchasableReceipt {
    return PurchasableReceipt().apply {
        // Same rule as the product seq: an unparsable value is stored as -1.
        itemSeq = productSequence.toItemSeq()
        marketItemId = this@toPurchasableReceipt.productId
        // Null when the payload is absent or carries no gamebaseProductId.
        gamebaseProductId = parseGamebaseProductId(this@toPurchasableReceipt.gamebasePayload)
        price = this@toPurchasableReceipt.price
        currency = this@toPurchasableReceipt.priceCurrencyCode
        paymentSeq = this@toPurchasableReceipt.paymentSequence
        purchaseToken = this@toPurchasableReceipt.accessToken
        productType = this@toPurchasableReceipt.productType
        paymentId = this@toPurchasableReceipt.paymentId
        originalPaymentId = this@toPurchasableReceipt.originalPaymentId
        payload = this@toPurchasableReceipt.developerPayload
        purchaseTime = this@toPurchasableReceipt.purchaseTime
        expiryTime = this@toPurchasableReceipt.expiryTime
        userId = this@toPurchasableReceipt.userId
        purchaseType = this@toPurchasableReceipt.purchaseType
    }
}

/**
 * [ToastGbIapPurchaseResult]를 [PurchasableResult]로 변환합니다.
 *
 * @receiver IAP 토스트 결제 응답 결과
 * @return 구매 결과 정보
 */
internal fun ToastGbIapPurchaseResult.toPurchasableResult(): PurchasableResult {
    // The receipt is null whenever the result carries no purchase.
    return PurchasableResult(
        code,
        message,
        cause,
        purchase?.toPurchasableReceipt()
    )
}

/**
 * [ToastGbIapResult]를 [GamebaseException]으로 변환합니다.
 *
 * @receiver IAP 토스트 결과
 * @param domain GamebaseError 도메인
 *
 * @return 구매 API 에러 정보
 */
internal fun ToastGbIapResult.toGamebaseException(domain: String): GamebaseException {
    // result code 1 is reported as 4002, every other code as 4201
    val gamebaseErrorCode = if (code == 1) {
        4002
    } else {
        4201
    }

    // The original code, message and cause are kept in a nested exception under the "ToastGbIap"
    // domain, so the mapped 4002/4201 code loses no detail.
    val cause = GamebaseException("ToastGbIap", code, message, this.cause)
    return GamebaseError.newError(domain, gamebaseErrorCode, cause)
}
