package de.evbenia.tableview.process;

import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.tableview.entities.IViewDescription;
import de.evbenia.tableview.entities.TableDescription;

/**
 * Manages changes to view descriptions.
 */
public class TableDescriptionChangeEvent extends AbstractTransaction {


    /**
     * Defines the type of the change.
     */
    public final TableDescriptionChangeEventKey key;

    /**
     * Manager on which the changes are carried out.
     */
    private final TableDescriptionsManager mgr;

    /**
     * Description section to which additions or deletions occur.
     */
    public String section;

    /**
     * Old name
     */
    protected String oldName;

    /**
     * New name
     */
    protected String newName;

    /**
     * Original index
     */
    protected int index;

    /**
     * New index
     */
    public int newIndex;

    /**
     * Affected view description
     */
    public IViewDescription desc;

    /**
     * Was that selected view public.
     */
    public boolean wasPublic;


    /**
     * Constructor for Change events which do not require any additional data.
     *
     * @param type describes the transaction
     * @param mgr where the expected method calls will be triggered
     * @param params additional information for specific type of transaction
     */
    public TableDescriptionChangeEvent(TableDescriptionChangeEventKey type, TableDescriptionsManager mgr, String... params) {
        // key and mgr are set before the null check, so a keyless event still works as a plain
        // transaction.
        this.key = type;
        this.mgr = mgr;
        if (type == null) {
            return;
        }
        // Section events, newDescription and deleteDescription read the section from params[0].
        // renameSection, moveDescription and renameDescription read the old and new names from
        // params[0] and params[1]. Other keys ignore params. Too few params throw
        // ArrayIndexOutOfBoundsException.
        switch (type) {
        case newSection:
        case deleteSection:
        case moveSection:
        case renameSection2:
        case newDescription:
        case deleteDescription:
            this.section = params[0];
            break;
        case renameSection:
        case moveDescription:
        case renameDescription:
            this.oldName = params[0];
            this.newName = params[1];
        }
    }

    /**
     * Constructor for Change events that require an index.
     *
     * @param key
     *            describes the transaction
     * @param mgr
     *            where the expected method calls will be triggered
     * @param index
     *            original index
     * @param params
     *            additional information for specific type of transaction
     */
    public TableDescriptionChangeEvent(TableDescriptionChangeEventKey key, TableDescriptionsManager mgr, int index, String... params) {
        // Fields are set after the delegated call, so they override anything it assigned.
        this(key, mgr, params);
        this.index = index;
    }

    /**
     * Constructor for Change events that require indexes.
     *
     * @param key describes the transaction
     * @param mgr where the expected method calls will be triggered
     * @param index original index
     * @param newIndex new index
     * @param params additional information for specific type of transaction
     */
    public TableDescriptionChangeEvent(TableDescriptionChangeEventKey key, TableDescriptionsManager mgr, int index, int newIndex, String... params) {
        this(key, mgr, params);
        this.index = index;
        this.newIndex = newIndex;
    }

    /**
     * Constructor for Change events that require an index and the public state.
     *
     * @param key describes the transaction
     * @param mgr where the expected method calls will be triggered
     * @param index original index
     * @param published whether the view was public
     * @param params additional information for specific type of transaction
     */
    public TableDescriptionChangeEvent(TableDescriptionChangeEventKey key, TableDescriptionsManager mgr, int index, boolean published, String... params) {
        this(key, mgr, params);
        this.index = index;
        this.wasPublic = published;
    }

    /**
     * Constructor for Change events concerning a view description.
     *
     * @param key describes the transaction
     * @param mgr where the expected method calls will be triggered
     * @param desc affected view description
     * @param params additional information for specific type of transaction
     */
    public TableDescriptionChangeEvent(TableDescriptionChangeEventKey key, TableDescriptionsManager mgr, IViewDescription desc, String... params) {
        this(key, mgr, params);
        this.desc = desc;
    }

    /**
     * Constructor for Change events concerning a view description and indexes.
     *
     * @param key describes the transaction
     * @param mgr where the expected method calls will be triggered
     * @param desc affected view description
     * @param index old index
     * @param newIndex new index
     * @param params additional information
     */
    public TableDescriptionChangeEvent(TableDescriptionChangeEventKey key, TableDescriptionsManager mgr, IViewDescription desc, int index, int newIndex, String... params) {
        this(key, mgr, desc, params);
        this.index = index;
        this.newIndex = newIndex;
    }

    /**
     * Always true
     *
     * @return true
     */
    public boolean hasEvents() {
        return true;
    }

    @Override
    public void undo() {
        // A null key undoes only the nested operations.
        if (key != null) {
            switch (key) {
            case newSection:
            case renameSection2:
                // Nested operations are undone before the section is erased. redo re-adds the
                // section first, in reverse order.
                super.undo();
                mgr.eraseSection(section); // delete the section without further checks
                break;
            case deleteSection:
                // The section must exist again at its old index before super.undo moves the views
                // back into it.
                mgr.addSection(section); // undo delete
                mgr.undoMoveSection(section, index); // undo move
                super.undo(); // move the views back
                break;
            case moveSection:
                mgr.undoMoveSection(section, index); // undo move
                break;
            case renameSection:
                mgr.doRenameSection(this.newName, this.oldName); // rename back
                break;
            case newDescriptionCover:
            case copyDescription:
                super.undo(); // delete all creations
                break;
            case newDescription:
                mgr.unCreateDescription((TableDescription) desc); // remove from explorer
                break;
            case deleteDescription:
                // Nested deletions are reverted first, then the description is restored at its
                // original index. redo applies these in reverse.
                super.undo(); // reinsert what was deleted
                mgr.undoDeleteTableDescription(section, desc, index);
                break;
            case moveDescriptionCover:
                super.undo(); // cancel move
                break;
            case moveDescription:
                // The explorer entry is moved back before the nested rename is undone.
                mgr.undoMoveExplorerEntry(desc, index, newIndex, oldName, newName); // undo move
                super.undo(); // undo rename
                break;
            case renameDescription:
                desc.setName(oldName); // undo rename
                break;
            case importDescription:
                mgr.unImportDescription(desc, true);
                super.undo(); // remove what was re-installed
                break;
            // Keys not handled above only undo nested operations and skip fireModified.
            default:
                super.undo();
                return;
            }
            // desc is null unless a desc-taking constructor was used, as for section events.
            mgr.fireModified(desc); //NOSONAR
        } else {
            super.undo(); //NOSONAR
        }
    }

    @Override
    public void redo() {
        if (key != null) {
            switch (key) {
            case newSection:
            case renameSection2:
                mgr.addSection(section);
                super.redo();
                break;
            case deleteSection:
                // Views are moved out first, so the section is empty when it is erased again.
                super.redo();
                mgr.eraseSection(section); // delete the section again
                break;
            case moveSection:
                // undoMoveSection is reused with newIndex to repeat the move.
                mgr.undoMoveSection(section, newIndex); // move to the new index
                break;
            case renameSection:
                mgr.doRenameSection(this.oldName, this.newName); // redo rename
                break;
            case newDescriptionCover:
            case copyDescription:
                super.redo(); // carry out all creations
                break;
            case newDescription:
                mgr.reCreateDescription((TableDescription) desc); // reinsert to explorer
                break;
            case deleteDescription:
                mgr.redoDeleteTableDescription(section, desc);
                super.redo();
                break;
            case moveDescriptionCover:
                super.redo(); // redo move
                break;
            case moveDescription:
                mgr.redoMoveExplorerEntry(desc, index, newIndex, oldName, newName); // move
                break;
            case renameDescription:
                desc.setName(newName); // rename
                break;
            case importDescription:
                // Mirrors undo: nested operations are restored before the manager call, which gets
                // false instead of true.
                super.redo(); // restore deleted elements
                mgr.unImportDescription(desc, false);
                break;
            default:
                super.redo();
                return;
            }
            mgr.fireModified(desc); //NOSONAR
        } else {
            super.redo(); //NOSONAR
        }
    }

    /**
     * @return whether this is a deletion of a description
     */
    public boolean isDeleteTransaction() {
        // Only the deleteDescription key counts. A delete with nested operations still counts.
        if (key == TableDescriptionChangeEventKey.deleteDescription) {
            return true;
        }
        return false;
    }

    /**
     * Compares change keys.
     *
     * @param obj is another view change event
     */
    @Override
    public boolean equals(Object obj) {
        // Equality compares only the key, so two events of the same kind are equal whatever their
        // section, names or description. Two keyless events are also equal.
        if (!(obj instanceof TableDescriptionChangeEvent)) {
            return false;
        }
        if (key == ((TableDescriptionChangeEvent) obj).key) {
            return true;
        }
        return false;
    }

    /**
     * Uses hash code of the delegated key.
     */
    @Override
    public int hashCode() {
        // Consistent with equals: hashes come from the key alone, and a null key hashes to 0.
        return key == null ? 0 : key.hashCode();
    }

    /**
     * Generates the message for this change.
     *
     * @return the message, or null for a change without key
     */
    public II18nMsg getMsg() {
        if (key == null) {
            return null;
        }
        String param = null;
        switch (key) {
        case newSection:
        case deleteSection:
        case moveSection:
        case renameSection2:
            param = section;
            break;
        case renameSection:
        case renameDescription:
            param = newName;
            break;
        case newDescriptionCover:
        case newDescription:
        case copyDescription:
        case importDescription:
            // A missing description gives a null message parameter.
            param = desc != null ? desc.getName() : null;
            break;
        case deleteDescription:
            // Deletions that carry nested operations use the deleteMultiple message, which has no
            // parameter. Otherwise the parameter stays null.
            if (!operations.isEmpty()) {
                return TableDescriptionChangeEventKey.deleteMultiple;
            }
            break;
        default: break;
        }
        return new I18NMessage(key, new Object[] {param});
    }

    /**
     * Obtains the string representation
     */
    @Override
    public String toString() {
        // Keyless events render as an empty string.
        return key == null ? "" : I18NMessages.getMessage(getMsg());
    }
}
