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
     * @param section the section the imported view is added to, when no reference view is given.
     * @param ref the ViewDescription behind which the imported view is added, or null.
     * @param fileName the Name and path of the external file.
     * @throws IOException if an I/O error occurs.
     */
    public void importViewDescription(String section, IViewDescription ref,
                                      String fileName) throws IOException;
}
