/*
 * Holds four values describing one category entry: a display name, an internal name, a business
 * name and a DataTypeEnum, each with a getter and a setter. The constructor sets all four at once,
 * and none of the setters or the constructor checks for null.
 */
package com.velrerix.wfm.common.dataeditor;

import com.velrerix.wfm.common.entity.DataTypeEnum;

public class CategoryItem {
        private String mName;
        private String mInternalName;
        private String mBusinessName;
        /**
         * The data type is stored exactly as given, including null, and can be replaced at any
         * time through setDataType.
         */
        private DataTypeEnum mDataType;

        public CategoryItem(String name, String internalName, String businessName, DataTypeEnum dataType){
            mName = name;
            mInternalName = internalName;
            mBusinessName = businessName;
            mDataType = dataType;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public String getInternalName() {
            return mInternalName;
        }

        public void setInternalName(String internalName) {
            this.mInternalName = internalName;
        }

        public String getBusinessName() {
            return mBusinessName;
        }

        public void setBusinessName(String businessName) {
            this.mBusinessName = businessName;
        }

        public DataTypeEnum getDataType() {
            return mDataType;
        }

        public void setDataType(DataTypeEnum dataType) {
            this.mDataType = dataType;
        }
}
