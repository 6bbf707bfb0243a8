/*
 * Shows a JWindow owned by the container, refilled with one JLabel per matching word after every
 * document edit. Edits call checkForAndShowSuggestions, which defers wordTyped to the event thread
 * and then shows or hides the window below the field. Key bindings on the field drive moveFocus
 * and pick. The rebuild and the key actions share labels and focused, and every rebuild resets the
 * highlight. Everything here expects to run on the Swing event thread.
 */
package com.taltavik.debug;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Suggestions under a Swing text field: while the user types, the words of the dictionary that
 * start with the typed text are listed in a small window below the field. Down and Up move through
 * them, Enter or a click puts the chosen one into the field.
 */
public class AutoSuggestor {
    private final JTextField textField;
    private final Window container;
    private final JWindow suggestionWindow;
    private final JPanel suggestionsPanel;
    private final Color textColor;
    private final Color focusedColor;
    /**
     * The constructor copies the given list, so later changes to that list are not seen;
     * setDictionary replaces the contents.
     */
    private final ArrayList<String> dictionary = new ArrayList<String>();
    /**
     * Labels of the current suggestions in panel order. focused indexes into this list, and -1
     * means none is highlighted.
     */
    private final ArrayList<JLabel> labels = new ArrayList<JLabel>();
    private int focused = -1;

    /**
     * @param words      the dictionary to start with, or null
     * @param background the suggestion window's colour
     * @param textColor  the colour of a suggestion
     * @param focusedColor the colour of the suggestion chosen with the keys
     * @param opacity    the suggestion window's opacity, 0 to 1
     */
    public AutoSuggestor(JTextField textField, Window container, ArrayList<String> words, Color background, Color textColor, Color focusedColor, float opacity) {
        this.textField = textField;
        this.container = container;
        this.textColor = textColor;
        this.focusedColor = focusedColor;
        if (words != null) dictionary.addAll(words);

        // Owned by the container, which pick later brings back to the front.
        suggestionWindow = new JWindow(container);
        // A value outside 0..1 makes setOpacity throw.
        suggestionWindow.setOpacity(opacity);
        // One column, with as many rows as there are labels.
        suggestionsPanel = new JPanel(new GridLayout(0, 1));
        suggestionsPanel.setBackground(background);
        suggestionWindow.getContentPane().add(suggestionsPanel);

        // All three document events lead to the same deferred rebuild, so typing, deleting and
        // attribute changes all refresh the list.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkForAndShowSuggestions();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkForAndShowSuggestions();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkForAndShowSuggestions();
            }
        });

        // These bindings go into the field's own WHEN_FOCUSED map, so while it has focus they
        // replace the field's default Up, Down and Enter handling. Enter therefore no longer fires
        // the field's action listeners.
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "suggestionDown");
        textField.getActionMap().put("suggestionDown", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveFocus(1);
            }
        });
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "suggestionUp");
        textField.getActionMap().put("suggestionUp", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveFocus(-1);
            }
        });
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "suggestionPick");
        textField.getActionMap().put("suggestionPick", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter with no highlighted suggestion does nothing.
                if (focused >= 0 && focused < labels.size()) pick(labels.get(focused).getText());
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    /**
     * Null entries are skipped, but a null array throws.
     */
    public void setDictionary(String[] words) {
        dictionary.clear();
        for (String w : words) {
            if (w != null) dictionary.add(w);
        }
    }

    /**
     * Lists the words that start with the typed word (ignoring case); true when there is any.
     */
    boolean wordTyped(String typedWord) {
        // Clearing first means an empty or unmatched word leaves an empty panel and no highlight.
        labels.clear();
        suggestionsPanel.removeAll();
        focused = -1;
        if (typedWord.isEmpty()) return false;
        String lower = typedWord.toLowerCase();
        for (String word : dictionary) {
            // Case-insensitive prefix test that leaves out a word exactly equal to the typed text.
            // Example: typing "sp" against "Spawn", "speed" and "sp" lists "Spawn" and "speed".
            if (word.toLowerCase().startsWith(lower) && !word.equals(typedWord)) {
                final JLabel label = new JLabel(word);
                label.setForeground(textColor);
                label.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        pick(label.getText());
                    }
                });
                labels.add(label);
                suggestionsPanel.add(label);
            }
        }
        return !labels.isEmpty();
    }

    private void checkForAndShowSuggestions() {
        // Document events come while the document is locked: the list is rebuilt afterwards.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The text is trimmed, so surrounding spaces do not prevent a match.
                boolean any = wordTyped(textField.getText().trim());
                // The isShowing check guards getLocationOnScreen, which throws for a component
                // that is not on screen.
                if (any && textField.isShowing()) {
                    // pack sizes the window to the new set of labels before it is placed.
                    suggestionWindow.pack();
                    Point p = textField.getLocationOnScreen();
                    // Placed directly under the field, aligned with its left edge.
                    suggestionWindow.setLocation(p.x, p.y + textField.getHeight());
                    suggestionWindow.setVisible(true);
                } else {
                    suggestionWindow.setVisible(false);
                }
                // Needed because labels were added and removed outside a layout pass.
                suggestionsPanel.revalidate();
                suggestionsPanel.repaint();
            }
        });
    }

    private void moveFocus(int step) {
        // Up or Down does nothing when there are no suggestions.
        if (labels.isEmpty()) return;
        if (focused >= 0) labels.get(focused).setForeground(textColor);
        // Wraps in both directions. With 3 labels, Down from 2 goes to 0 and Up from 0 goes to 2;
        // from no highlight, Down gives 0 and Up gives 1.
        focused = (focused + step + labels.size()) % labels.size();
        labels.get(focused).setForeground(focusedColor);
    }

    private void pick(String word) {
        suggestionWindow.setVisible(false);
        // setText fires document events, so the list is rebuilt. The exact word is excluded, so
        // the window reappears only if longer words share it as a prefix.
        textField.setText(word);
        textField.requestFocusInWindow();
        container.toFront();
    }
}
