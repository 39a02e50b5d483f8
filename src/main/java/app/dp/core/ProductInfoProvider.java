/*
 * Reports the fixed product code 12 and a product name fetched through SdkHelper to the shared
 * ProductInfoManager.
 */
package app.dp.core;

import com.cyvevex.dp4mobile.common.managers.ProductInfoManager;
import com.cyvevex.dp4mobile.common.utils.SdkHelper;

public class ProductInfoProvider extends ProductInfoManager {
	@Override
	public int getProductCode() {
		return 12;
	}

	@Override
	public String getProductName() {
		return SdkHelper.invokeSdk(fylsn.d_2.a(4860), fylsn.d_2.a(4861));
	}

	public static void installInstance() {
		instance = new ProductInfoProvider();
	}
}
