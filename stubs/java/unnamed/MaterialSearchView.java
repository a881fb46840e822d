/*
 * Keeps the search's state in open: focusing the field opens it, as does setMenuItem, which opens
 * at once and leaves its item unused; a submit that queryListener answers true to closes it, as
 * does dismiss, and openCloseListener hears each change once. Typing shows or hides the clear
 * button, filters a Filterable adapter and passes the text to queryListener. Suggestions show only
 * while the search is open and an adapter is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.valrito.noorreader.R;

/**
 * Stand-in for the material search view library (not identified, not served) that SearchViewEx
 * extends: a search bar with a logo, a query field and a clear button, and a list of suggestions
 * below it while the search is open. isSearchOpen() tells whether the search is open;
 * setQuery(query, submit) puts a query in and may submit it.
 */
public class MaterialSearchView extends FrameLayout {
    public EditText queryText;
    public ImageButton logoButton;
    public ImageButton clearButton;
    public ListView suggestionList;
    public ListAdapter adapter;
    public SearchListener queryListener;
    public LogoClickListener logoClickListener;
    public OpenCloseListener openCloseListener;
    public boolean open;
    public boolean clearOnClose;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.search_view, this);
        queryText = findViewById(R.id.search_query);
        logoButton = findViewById(R.id.search_logo);
        clearButton = findViewById(R.id.search_clear);
        suggestionList = findViewById(R.id.search_suggestions);
        queryText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !open) {
                    open();
                }
            }
        });
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (adapter instanceof Filterable) {
                    ((Filterable) adapter).getFilter().filter(s);
                }
                if (queryListener != null) {
                    queryListener.onQueryTextChange(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearQuery();
            }
        });
        logoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoClickListener != null) {
                    logoClickListener.onLogoClick();
                }
            }
        });
        clearButton.setVisibility(GONE);
        suggestionList.setVisibility(GONE);
    }

    /** Whether the search is open. */
    public boolean isSearchOpen() {
        return open;
    }

    /** Puts query in the field; with submit it goes to the query listener as well. */
    public void setQuery(CharSequence query, boolean submit) {
        setText(query);
        if (submit) {
            submit();
        }
    }

    public String getQuery() {
        return queryText.getText().toString();
    }

    public void setText(CharSequence text) {
        queryText.setText(text);
        if (text != null) {
            queryText.setSelection(text.length());
        }
    }

    public void clearQuery() {
        queryText.setText("");
    }

    public void submit() {
        if (queryListener != null && queryListener.onQueryTextSubmit(getQuery())) {
            close();
        }
    }

    public void open() {
        if (open) {
            return;
        }
        open = true;
        suggestionList.setVisibility(adapter != null ? VISIBLE : GONE);
        queryText.requestFocus();
        if (openCloseListener != null) {
            openCloseListener.onOpen();
        }
    }

    public void close() {
        if (!open) {
            return;
        }
        open = false;
        if (clearOnClose) {
            clearQuery();
        }
        suggestionList.setVisibility(GONE);
        queryText.clearFocus();
        InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (input != null) {
            input.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
        }
        if (openCloseListener != null) {
            openCloseListener.onClose();
        }
    }

    public void dismiss() {
        close();
    }

    /** The search opens from a menu item: the item's tap opens it. */
    public void setMenuItem(MenuItem item) {
        open();
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        suggestionList.setAdapter(adapter);
        suggestionList.setVisibility(open && adapter != null ? VISIBLE : GONE);
    }

    public void setHint(CharSequence hint) {
        queryText.setHint(hint);
    }

    public void setHint(int resId) {
        queryText.setHint(resId);
    }

    public void setHintColor(int color) {
        queryText.setHintTextColor(color);
    }

    public void setTextFont(Typeface typeface) {
        queryText.setTypeface(typeface);
    }

    public void setLogoIcon(Drawable icon) {
        logoButton.setImageDrawable(icon);
    }

    public void setClearOnClose(boolean clearOnClose) {
        this.clearOnClose = clearOnClose;
    }

    public void setOnQueryTextListener(SearchListener listener) {
        queryListener = listener;
    }

    public void setOnLogoClickListener(LogoClickListener listener) {
        logoClickListener = listener;
    }

    public void setOnOpenCloseListener(OpenCloseListener listener) {
        openCloseListener = listener;
    }
}
