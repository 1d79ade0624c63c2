package de.evbenia.tableview.persistence;

import de.evbenia.tableview.entities.IViewDescription;

import java.io.IOException;

/**
 * This class provides functions for importing a Table Description.
 */
public interface IDescriptionImporter {
    /**
     * Imports a Table Description from the given external file.
     *
     * @param uuid the uuid of the User who performs the import.
     * @param desc the ViewDescription, which holds the new imported Configuration.
     * @param fileName the Name and path of the external file.
     * @throws IOException if an I/O error occurs.
     */
    public void importViewDescription(String uuid, IViewDescription desc,
                                      String fileName) throws IOException;
}
