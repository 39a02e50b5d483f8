/*
 * Serves three kinds of bundled assets to the shared AppContext: customizers, languages and
 * questions. Each open method joins a fixed folder prefix to the given name and opens the result
 * through the application's AssetManager. Each list method returns the file names in one asset
 * folder that end with a fixed extension. Any failure is wrapped in a ControllerException that
 * keeps the original cause, and installInstance makes a new object the inherited shared instance.
 */
package app.dp.core;

import android.content.res.AssetManager;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssetResourceProvider extends AppContext {

	@Override
	public InputStream openCustomizer(String customizerName) throws ControllerException {
		try {
			// The name is joined to the prefix with plain concatenation, so the prefix itself must
			// supply any folder separator.
			return openAsset(fylsn.d_2.a(4893) + customizerName);
		} catch (Exception e) {
			throw new ControllerException(fylsn.d_2.a(4894), e);
		}
	}

	@Override
	public List<String> listCustomizers() throws ControllerException {
		try {
			return listAssets(fylsn.d_2.a(4895), fylsn.d_2.a(4896));
		} catch (Exception e) {
			throw new ControllerException(fylsn.d_2.a(4897), e);
		}
	}

	@Override
	public InputStream openLanguage(String languageName) throws ControllerException {
		try {
			return openAsset(fylsn.d_2.a(4887) + languageName);
		} catch (Exception e) {
			throw new ControllerException(fylsn.d_2.a(4888), e);
		}
	}

	@Override
	public List<String> listLanguages() throws ControllerException {
		try {
			return listAssets(fylsn.d_2.a(4889), fylsn.d_2.a(4890));
		} catch (Exception e) {
			throw new ControllerException(fylsn.d_2.a(4891), e);
		}
	}

	@Override
	public String getLanguageCode() {
		String languageCode = Locale.getDefault().getLanguage();
		String countryCode = Locale.getDefault().getCountry();
		// Countries shorter than two characters, such as the empty country of a language-only
		// locale, are left off. A default locale of en_US gives "en", then the separator string,
		// then "US", while a plain "fr" locale stays "fr".
		if (countryCode.length() > 1)
			languageCode += fylsn.d_2.a(4892) + countryCode;
		return languageCode;
	}

	@Override
	public InputStream openQuestion(String questionName) throws ControllerException {
		try {
			return openAsset(fylsn.d_2.a(4882) + questionName);
		} catch (Exception e) {
			throw new ControllerException(fylsn.d_2.a(4883), e);
		}
	}

	@Override
	public List<String> listQuestions() throws ControllerException {
		try {
			return listAssets(fylsn.d_2.a(4884), fylsn.d_2.a(4885));
		} catch (Exception e) {
			throw new ControllerException(fylsn.d_2.a(4886), e);
		}
	}

	private List<String> listAssets(String assetsDirName, String extension)
			throws IOException {
		List<String> listFiles = new ArrayList<String>();

		AssetManager am = DPMobileApplication.getAssetManager();
		// AssetManager.list returns bare names, not paths, so the returned entries are relative to
		// the listed folder.
		String[] fileList = am.list(assetsDirName);

		for (String filename : fileList) {
			// Matching is a case-sensitive suffix test, and the result keeps the order that list
			// returned.
			if (filename.endsWith(extension))
				listFiles.add(filename);
		}

		return listFiles;
	}

	private InputStream openAsset(String assetPath) throws IOException {
		return DPMobileApplication.getAssetManager().open(assetPath);
	}

	public static void installInstance() {
		instance = new AssetResourceProvider();
	}
}
