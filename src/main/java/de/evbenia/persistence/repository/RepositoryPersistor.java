package de.evbenia.persistence.repository;

import de.evbenia.core.accessControl.IAdminChangeItem;
import de.evbenia.core.accessControl.IAdminHistoryDataRecord;
import de.evbenia.core.accessControl.IAdminHistoryLoader;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.utils.FileUtil;
import de.evbenia.core.utils.StringUtil;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.persistence.changeRecords.ApplyChangeRecordException;
import de.evbenia.persistence.changeRecords.ChangeRecord;
import de.evbenia.persistence.changeRecords.IChangeItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Keeps the repository in a folder: the section file, a file for each view, the version, the change records in "changes" and
 * the admin history.
 */
public class RepositoryPersistor implements IApplicationComponent {

	/**
	 * The version of the repository format written by this program.
	 */
	public static final int VERSION = 5302;

	private static final String SECTIONS = "sections.xml";

	private static final String VIEW_EXTENSION = "view";

	/**
	 * Set while the loaded repository is of an older version.
	 */
	public boolean saving;

	private File folder;

	private final List<IDataLoader> loaders = new ArrayList<>();

	private final List<IDataSaver> savers = new ArrayList<>();

	/**
	 * The number of the newest change record that this instance has read or written.
	 */
	private int lastRecord;

	@Override
	public String getId() {
		return "RepositoryPersistor";
	}

	@Override
	public double getPriorityLevel() {
		return 1;
	}

	@Override
	public void initialize(final Environment env) {
		folder = env.policy.repositoryFolder;
	}

	@Override
	public void start() {
		// nothing to start
	}

	@Override
	public void dispose() {
		for (IDataLoader loader : loaders) {
			loader.dispose();
		}
	}

	public void registerDataLoader(final IDataLoader loader) {
		loader.setRepositoryPersistor(this);
		loaders.add(loader);
		// Kept sorted by ascending priority level. List.sort is stable, so equal levels stay in
		// registration order.
		loaders.sort(Comparator.comparingDouble(IDataLoader::getPriorityLevel));
	}

	public void registerDataSaver(final IDataSaver saver) {
		saver.setRepositoryPersistor(this);
		savers.add(saver);
		savers.sort(Comparator.comparingDouble(IDataSaver::getPriorityLevel));
	}

	/**
	 * Loads and initializes the data of all loaders; a folder without a section file is a new repository.
	 */
	public void load() {
		// Decided before any loader runs. NEW_REPOSITORY is sent only after ALL_DATA_LOADED.
		boolean isNew = !hasRepositoryFile();
		TreeMap<Integer, File> records = getRecordFiles();
		// Records already on disk count as read, so waitForUpdateChangeRecords later applies only
		// newer ones. With 1.rec to 7.rec present, lastRecord is 7.
		lastRecord = records.isEmpty() ? 0 : records.lastKey();
		// Every loader loads before any initializes, so initializeData can use the data of all
		// loaders. A loader with inconsistent data is logged and the rest still load.
		for (IDataLoader loader : loaders) {
			try {
				loader.loadData();
			} catch (InconsistentDataStructureException e) {
				Logger.logInternalError(this, e.getMessage(), e);
			}
		}
		for (IDataLoader loader : loaders) {
			loader.initializeData();
		}
		Notifier.notify(IDataLoader.ALL_DATA_LOADED);
		if (isNew) {
			Notifier.notify(Environment.NEW_REPOSITORY);
		}
	}

	public boolean hasRepositoryFile() {
		return new File(folder, SECTIONS).exists();
	}

	public String getSections() throws IOException {
		return read(SECTIONS);
	}

	public void setSections(final byte[] content, final long lastModified) {
		write(SECTIONS, content);
		adaptModificationDate(SECTIONS, lastModified);
	}

	/**
	 * @return the names of the view files
	 */
	public Stack<String> getTableDescriptionFiles() {
		Stack<String> files = new Stack<>();
		// File.list gives no order, and returns null when the folder cannot be read, which leaves
		// the stack empty.
		String[] names = folder.list((dir, name) -> name.endsWith("." + VIEW_EXTENSION));
		if (names != null) {
			for (String name : names) {
				files.push(name);
			}
		}
		return files;
	}

	/**
	 * @return the content of the view's file, or null when missing
	 */
	public String getTableDescription(final String id) throws IOException {
		String name = FileUtil.appendExtension(id, VIEW_EXTENSION);
		return new File(folder, name).exists() ? read(name) : null;
	}

	public void setTableDescription(final byte[] content, final String id) {
		write(FileUtil.appendExtension(id, VIEW_EXTENSION), content);
	}

	public void deleteViewDescription(final String fileName) {
		new File(folder, fileName).delete();
	}

	/**
	 * Sets the file's modification time; 0 leaves the time as written.
	 */
	public void adaptModificationDate(final String fileName, final long lastModified) {
		if (lastModified != 0) {
			new File(folder, fileName).setLastModified(lastModified);
		}
	}

	/**
	 * @return the version of the repository, the current one when it has no version file
	 */
	public int getVersion() throws InconsistentDataStructureException {
		File file = new File(folder, "version");
		// A repository without a version file is taken as current; save writes the file.
		if (!file.exists()) {
			return VERSION;
		}
		try {
			return Integer.parseInt(read(file.getName()).trim());
		} catch (IOException | NumberFormatException e) {
			throw new InconsistentDataStructureException("Cannot read the repository version.", e);
		}
	}

	/**
	 * Applies, in number order, the change records that another instance saved since this one read or wrote its last.
	 */
	public synchronized void waitForUpdateChangeRecords() {
		// Only records numbered above lastRecord are applied, in numeric order. With lastRecord 3
		// and 1.rec to 5.rec, 4 and 5 are applied.
		for (File file : getRecordFiles().tailMap(lastRecord, false).values()) {
			try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
				// Each entry is a type byte, an int length and that many bytes. The whole entry is
				// read even when no loader takes it, so the next entry starts at the right place.
				while (in.available() > 0) {
					byte type = in.readByte();
					byte[] entry = new byte[in.readInt()];
					in.readFully(entry);
					applyEntry(type, entry, file.lastModified());
				}
			} catch (IOException e) {
				Logger.logInternalError(this, "Cannot read change record " + file.getName(), e);
			}
			// Loaders finalize after each record file, also after one that failed to read.
			for (IDataLoader loader : loaders) {
				loader.finalizeChangeRecordReading();
			}
			// A file that failed to read still counts as read and is not tried again.
			lastRecord = Integer.parseInt(FileUtil.getFileName(file.getName()));
		}
	}

	private void applyEntry(final byte type, final byte[] entry, final long lastModified) throws IOException {
		for (IDataLoader loader : loaders) {
			// Each loader gets a fresh stream over the entry. The first that returns an item
			// applies it, and a type no loader knows is skipped.
			IChangeItem item = loader.readChangeRecordEntry(type, new DataInputStream(new ByteArrayInputStream(entry)));
			if (item != null) {
				try {
					loader.applyChangeItem(item, lastModified);
				} catch (ApplyChangeRecordException e) {
					Logger.logInternalError(this, e.getMessage(), e);
				}
				return;
			}
		}
	}

	/**
	 * Applies the other instances' change records, then writes the change items of each dirty saver as the next change record and
	 * appends their history records to the history.
	 */
	public synchronized void save() {
		// Other instances' records come first, so lastRecord is their newest and the next number
		// does not repeat one of theirs.
		waitForUpdateChangeRecords();
		for (IDataSaver saver : savers) {
			if (!saver.isDirty() && !saver.isFinalDirty()) {
				continue;
			}
			List<IChangeItem> items = saver.getChangeItems();
			ChangeRecord record = new ChangeRecord(items);
			// A dirty saver without items is committed without writing a record file.
			if (!items.isEmpty()) {
				try {
					writeRecord(saver, items);
				} catch (IOException e) {
					Logger.logInternalError(this, "Cannot save change record", e);
					continue; // the changes stay uncommitted, for the next save
				}
			}
			saver.commitChanges(record);
			saver.resetFinalDirty();
		}
		// Written only when missing, so an older repository keeps its version number.
		if (!new File(folder, "version").exists()) {
			write("version", StringUtil.toByteArray(VERSION + ""));
		}
	}

	private void writeRecord(final IDataSaver saver, final List<IChangeItem> items) throws IOException {
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		ByteArrayOutputStream history = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(record);
		DataOutputStream historyOut = new DataOutputStream(history);
		for (IChangeItem item : items) {
			ByteArrayOutputStream entry = new ByteArrayOutputStream();
			// An item the saver does not write is left out of the record, but its history records
			// are still written.
			if (saver.writeChangeItem(item, new DataOutputStream(entry))) {
				out.writeByte(item.getType());
				out.writeInt(entry.size());
				entry.writeTo(out);
			}
			if (item instanceof IAdminChangeItem && ((IAdminChangeItem) item).hasHistoryRecords()) {
				for (IAdminHistoryDataRecord rec : ((IAdminChangeItem) item).getDataRecords()) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					rec.marshal(new DataOutputStream(bytes));
					// History entries use an int type, unlike the byte type of record entries;
					// getHistoryRecords reads them with the same framing.
					historyOut.writeInt(rec.getType());
					historyOut.writeInt(bytes.size());
					bytes.writeTo(historyOut);
				}
			}
		}
		File changes = new File(folder, "changes");
		changes.mkdirs();
		// The history file is appended to, while every save writes a new record file.
		try (FileOutputStream hout = new FileOutputStream(new File(folder, "history"), true)) {
			history.writeTo(hout);
		}
		// The record is numbered one above the newest known, so after 7.rec comes 8.rec.
		// lastRecord moves only once the write succeeded.
		Files.write(new File(changes, FileUtil.appendExtension((lastRecord + 1) + "", "rec")).toPath(), record.toByteArray());
		lastRecord++;
	}

	/**
	 * @return the admin history, each record read by the registered history loader of its type
	 */
	public List<IAdminHistoryDataRecord> getHistoryRecords() {
		List<IAdminHistoryDataRecord> records = new ArrayList<>();
		File file = new File(folder, "history");
		if (!file.exists()) {
			return records;
		}
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
			// The loop ends by EOFException at the end of the file. Any other read error keeps the
			// records read so far.
			while (true) {
				int type = in.readInt();
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				// The bytes are already read, so a type no loader knows is skipped without losing
				// the position.
				for (IDataLoader loader : loaders) {
					if (loader instanceof IAdminHistoryLoader && ((IAdminHistoryLoader) loader).getAdminHistoryRecordType() == type) {
						records.add(((IAdminHistoryLoader) loader).loadHistoryRecord(new DataInputStream(new ByteArrayInputStream(bytes))));
						break;
					}
				}
			}
		} catch (EOFException e) {
			// end of the history
		} catch (IOException e) {
			Logger.logInternalError(this, "Cannot read the history", e);
		}
		return records;
	}

	/**
	 * @return the change record files by their number
	 */
	private TreeMap<Integer, File> getRecordFiles() {
		TreeMap<Integer, File> files = new TreeMap<>();
		// Numeric keys order 10.rec after 9.rec, which name order would not.
		File[] list = new File(folder, "changes").listFiles((dir, name) -> name.matches("\\d+\\.rec"));
		if (list != null) {
			for (File file : list) {
				files.put(Integer.parseInt(FileUtil.getFileName(file.getName())), file);
			}
		}
		return files;
	}

	private String read(final String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}

	private void write(final String name, final byte[] content) {
		// Failures are only logged; callers are not told.
		try {
			Files.write(new File(folder, name).toPath(), content);
		} catch (IOException e) {
			Logger.logInternalError(this, "Cannot write " + name, e);
		}
	}
}
