package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.config.login.LoginPage;
import com.cyvevex.dp4mobile.common.models.config.server.ServerConfig;
import com.cyvevex.dp4mobile.common.models.config.settings.SettingsModel;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;
import com.cyvevex.dp4mobile.common.models.data.records.RecordSet;
import com.cyvevex.dp4mobile.common.models.schema.config.ResultBucket;
import com.cyvevex.dp4mobile.common.models.sections.SectionRegistry;
import com.cyvevex.dp4mobile.common.models.sections.button.ButtonSection;
import com.cyvevex.dp4mobile.common.models.sections.group.Group;
import com.cyvevex.dp4mobile.common.models.sections.layout.LayoutSection;
import com.cyvevex.dp4mobile.common.models.sections.menu.MoreMenu;
import com.cyvevex.dp4mobile.common.models.sections.message.AccessMessage;
import com.cyvevex.dp4mobile.common.models.sections.panel.PanelSection;
import com.cyvevex.dp4mobile.common.models.sections.payload.PayloadSection;
import com.cyvevex.dp4mobile.common.models.sections.sheet.SheetLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

/**
 * The configuration of the app and where its resources come from. A subclass opens the customizer,
 * language and question files; load reads them into the models the screens, flows and tasks use.
 * <p>
 * The files are JSON. The customizer and the language file are objects whose keys name the getters
 * of this class (settings, records, group, results, ...); each value fills the object that getter
 * returns, key by key: a key with a setter is set, a key whose getter returns an object or a list
 * fills it, and on an Element any other key (the hidden key the code looks it up by) becomes a
 * text, given as a string or as an object with text and layout. An object with a "class" key makes
 * a new model of that class (named below the models package) for a setter or a list. The language
 * file is read second, over the customizer: its lists fill the items already there. The question
 * file is an array of entries, each an array of strings (id, title, subtitle), shown as contacts.
 */
public abstract class AppContext {
    public static final String CUSTOMIZER = "app.json";
    public static final String LANGUAGE_EXTENSION = ".json";
    public static final String DEFAULT_LANGUAGE = "en";
    public static final String QUESTIONS = "questions.json";
    private static final String CLASS = "class";
    private static final String MODELS = "com.cyvevex.dp4mobile.common.models.";

    protected static AppContext instance;
    private static final ServerConfig serverConfiguration = new ServerConfig();

    private final SettingsModel settings = new SettingsModel();
    private final SectionRegistry registry = new SectionRegistry();
    private final ResultBucket results = new ResultBucket();
    private final LoginPage loginPage = new LoginPage();

    /** The installed context, or null while the app start has not installed one. */
    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext instance() {
        return instance;
    }

    public abstract InputStream openCustomizer(String customizerName) throws ControllerException;

    public abstract List<String> listCustomizers() throws ControllerException;

    public abstract InputStream openLanguage(String languageName) throws ControllerException;

    public abstract List<String> listLanguages() throws ControllerException;

    public abstract String getLanguageCode();

    public abstract InputStream openQuestion(String questionName) throws ControllerException;

    public abstract List<String> listQuestions() throws ControllerException;

    /**
     * Reads the customizer, then the texts of the device language (or of the default language
     * when that one is not shipped), then the questions. A missing or malformed file throws.
     */
    public void load() throws ControllerException {
        parse(this, CUSTOMIZER, read(openCustomizer(CUSTOMIZER)));
        InputStream texts;
        try {
            texts = openLanguage(getLanguageCode() + LANGUAGE_EXTENSION);
        } catch (ControllerException e) {
            texts = openLanguage(DEFAULT_LANGUAGE + LANGUAGE_EXTENSION);
        }
        parse(this, DEFAULT_LANGUAGE, read(texts));
        parse(getRecords(), QUESTIONS, read(openQuestion(QUESTIONS)));
    }

    /** Fills the target from one file: an object, or an array for the target's contacts. */
    private static void parse(Object target, String file, String text) throws ControllerException {
        try {
            if (text.trim().startsWith("[")) {
                fill(target, "contacts", new JSONArray(text));
            } else {
                fill(target, new JSONObject(text));
            }
        } catch (ControllerException e) {
            throw e;
        } catch (Exception e) {
            throw new ControllerException(file, e);
        }
    }

    public static ServerConfig getServerConfiguration() {
        return serverConfiguration;
    }

    public SettingsModel getSettings() {
        return settings;
    }

    public static RecordSet getRecords() {
        return instance.registry.getRecordSet();
    }

    public Group getGroup() {
        return registry.getGroup();
    }

    public ResultBucket getResults() {
        return results;
    }

    public LoginPage getLoginPage() {
        return loginPage;
    }

    public LayoutSection getLayout() {
        return registry.getLayoutSection();
    }

    public SheetLayout getSession() {
        return registry.getSheetLayout();
    }

    public AccessMessage getFavoritesSection() {
        return registry.getAccessMessage();
    }

    public PayloadSection getTemplates() {
        return registry.getPayloadSection();
    }

    public MoreMenu getResources() {
        return registry.getMoreMenu();
    }

    public PanelSection getNotificationSettings() {
        return registry.getPanelSection();
    }

    public ButtonSection getElement() {
        return registry.getButtonSection();
    }

    private static String read(InputStream in) throws ControllerException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new ControllerException(CUSTOMIZER, e);
        }
    }

    private static void fill(Object target, JSONObject node) throws ControllerException {
        Iterator<String> keys = node.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                fill(target, key, node.get(key));
            } catch (ControllerException e) {
                throw e;
            } catch (Exception e) {
                throw new ControllerException(key, e);
            }
        }
    }

    private static void fill(Object target, String key, Object value) throws Exception {
        if (key.equals(CLASS)) {
            return;
        }
        String property = Character.toUpperCase(key.charAt(0)) + key.substring(1);
        Method getter = method(target, "get" + property, 0);
        Method setter = method(target, "set" + property, 1);
        Object current = getter != null ? getter.invoke(target) : null;
        if (value instanceof JSONObject && current != null && !((JSONObject) value).has(CLASS)) {
            fill(current, (JSONObject) value);
        } else if (value instanceof JSONArray && current != null) {
            fillList(current, getter.getGenericReturnType(), (JSONArray) value);
        } else if (setter != null) {
            setter.invoke(target, convert(value, setter.getParameterTypes()[0]));
        } else if (target instanceof Element) {
            ((Element) target).put(key, (StyledText) convert(value, StyledText.class));
        } else {
            throw new JSONException(target.getClass().getSimpleName() + " has no " + key);
        }
    }

    /** Fills the items a list or array already has, and adds the others to a list. */
    private static void fillList(Object target, Type type, JSONArray values) throws ControllerException {
        Type item = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        try {
            for (int i = 0; i < values.length(); i++) {
                Object value = values.get(i);
                boolean old = target.getClass().isArray() ? i < Array.getLength(target)
                        : i < ((List<?>) target).size();
                if (old && value instanceof JSONObject && !((JSONObject) value).has(CLASS)) {
                    fill(target.getClass().isArray() ? Array.get(target, i)
                            : ((List<?>) target).get(i), (JSONObject) value);
                } else {
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) target;
                    list.add(convert(value, item instanceof Class ? (Class<?>) item : Object.class));
                }
            }
        } catch (ControllerException e) {
            throw e;
        } catch (Exception e) {
            throw new ControllerException(type.toString(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return (Boolean) value;
        } else if (type == String.class) {
            return (String) value;
        } else if (type == String[].class) {
            JSONArray array = (JSONArray) value;
            String[] strings = new String[array.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = array.getString(i);
            }
            return strings;
        } else if (StyledText.class.isAssignableFrom(type) && value instanceof String) {
            return new StyledText((String) value);
        }
        JSONObject node = (JSONObject) value;
        Class<?> cls = node.has(CLASS) ? Class.forName(MODELS + node.getString(CLASS)) : type;
        Object model = StyledText.class.isAssignableFrom(cls) ? new StyledText(null)
                : cls.getConstructor().newInstance();
        fill(model, node);
        return model;
    }

    private static Method method(Object target, String name, int parameters) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == parameters) {
                return m;
            }
        }
        return null;
    }
}
