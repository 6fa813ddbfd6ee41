/*
 * Lists the languages from a string array resource and marks the one that matches the saved
 * language. When the user taps an entry, it saves the matching locale, posts a
 * LanguageChangedEvent, calls MainActivity.reStart and returns to SettingsActivity.
 * findSelectedIndex maps the saved tag to a display name, and applyLanguage maps a display name
 * back to a Locale, so both mappings must agree with the array entries.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.event.LanguageChangedEvent;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.LanguageAdapter;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.utils.LanguageUtils;

import com.quick.easyswipe.EasySwipeManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LanguageSettingActivity extends BaseActivity {
  private ListView listView;
  private LanguageAdapter adapter;

  public static void start(Context context) {
    context.startActivity(new Intent(context, LanguageSettingActivity.class));
  }

  @Override public void onScreenInit(View contentView, Bundle savedInstanceState,
      Bundle extraNotNull) {
    ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.text_language);
    findViewById(R.id.iv_header_back).setOnClickListener(view -> onBackPressed());

    initList();
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_language_setting;
  }

  @Override public void onScreenDeinit() {
  }

  private void initList() {
    listView = findViewById(R.id.language_list);
    String[] languageList = getResources().getStringArray(R.array.language_style_summaries);
    // Index of the saved language in the array, or 0 if no entry matches.
    final int index = findSelectedIndex(languageList);
    adapter = new LanguageAdapter(this, languageList, index);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // The adapter's selection is updated before applyLanguage runs. Then SettingsActivity is
      // started with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing
      // SettingsActivity in the task, and this screen finishes.
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectIndex(position);
        adapter.notifyDataSetChanged();
        applyLanguage(position);
        Intent intent = new Intent(LanguageSettingActivity.this, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
      }
    });
  }

  private int findSelectedIndex(String[] languageList) {
    int index = 0;
    String language = LanguageUtils.getLanguage(getApplicationContext());
    // The checks run in order and the first hit wins, so 'zh-CN' must be tested before plain 'zh'.
    // For example, 'zh-CN' maps to 简体中文, while 'zh-HK' misses both region tests and falls to 繁體中文.
    // A tag that contains none of the codes maps to English.
    String curLanguage = language.contains("en") ? "English"
        : language.contains("zh-CN") ? "简体中文"
            : language.contains("zh-TW") ? "繁體中文"
                : language.contains("zh") ? "繁體中文"
                    : language.contains("de") ? "Deutsch"
                        : language.contains("es") ? "Español"
                            : language.contains("fr") ? "Français"
                                : language.contains("it") ? "Italiano"
                                    : language.contains("ja") ? "日本語"
                                        : language.contains("ko") ? "한국어"
                                            : language.contains("pt") ? "Português"
                                                : language.contains("ru") ? "Русский"
                                                    : language.contains("tr") ? "Türkçe"
                                                        : "English";
    // There is no break, so if a name appears more than once the last position is used.
    for (int i = 0; i < languageList.length; i++) {
      String languageName = languageList[i];
      if (curLanguage.equals(languageName)) {
        index = i;
      }
    }
    return index;
  }

  private void applyLanguage(int position) {
    // The array is reread so that the clicked position maps to the same entry the adapter shows.
    String[] languageList = getResources().getStringArray(R.array.language_style_summaries);
    String curLanguage = languageList[position];
    // Names are matched by substring, except English, which needs an exact match; an unknown name
    // falls back to English.
    saveLanguage(curLanguage.equals("English") ? Locale.ENGLISH
        : curLanguage.contains("简体中文") ? Locale.CHINA
            : curLanguage.contains("繁體中文") ? Locale.TAIWAN
                : curLanguage.contains("Deutsch") ? Locale.GERMAN
                    : curLanguage.contains("Español") ? new Locale("es")
                        : curLanguage.contains("Français") ? Locale.FRENCH
                            : curLanguage.contains("Italiano") ? Locale.ITALIAN
                                : curLanguage.contains("日本語") ? Locale.JAPANESE
                                    : curLanguage.contains("한국어") ? Locale.KOREAN
                                        : curLanguage.contains("Português") ? new Locale("pt")
                                            : curLanguage.contains("Русский") ? new Locale("ru")
                                                : curLanguage.contains("Türkçe") ? new Locale("tr")
                                                    : Locale.ENGLISH);

    // These calls run even if saving failed, because saveLanguage catches its own exceptions.
    MainActivity.reStart(this);
    EasySwipeManager.restartService26();
  }

  public void saveLanguage(Locale locale) {
    try {
      // The locale is stored as a language tag, and the event is posted only if saving did not
      // throw.
      LanguageUtils.saveLanguage(getApplicationContext(), LanguageUtils.toLanguageTag(locale));
      EventBus.getDefault().post(new LanguageChangedEvent());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
